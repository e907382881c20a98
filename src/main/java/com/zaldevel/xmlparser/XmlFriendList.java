/*
 * Holds one followed user's profile as seventeen public string fields, with flags such as Enable,
 * IfFriend and IfSendWealth kept as "0"/"1" text. getNodes names those fields for the BaseEntity
 * contract, while getXML builds nothing and returns null.
 */
package com.zaldevel.xmlparser;

import java.io.Serializable;

public class XmlFriendList extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 2212588762725501000L;
	//系统SysID
	public String SysID;
	//关注用户ID
	public String FriendID;
	//关注用户名称
	public String FriendName;
	//级别
	public String UserRank;
	//生日
	public String Birthday;
	//性别
	public String Sex;
	//个性签名
	public String Signature;
	//城市（国家_省_市）
	public String CityID;
	//拼音
	public String Pym;
	//头像URL
	public String HeadImgUrl;
	//是否有效（0:是,1:已删除）
	public String Enable;
	//我的积分
	public String MyIntegral;
	//我的粉丝
	public String MyFans;
	//我的好友
	public String MyFriend;
	//是否相互关注（0：否，1：是）
	public String IfFriend;
	//创建时间
	public String CreateTime;
	//是否可以发红包（0：否，1：是）
	public String IfSendWealth;
	@Override
	public String getXML() 
	{
		return null;
	}
    @Override
	public String[] getNodes() 
    {
        // One name per public field, spelled exactly as the field and in declaration order,
        // seventeen in all.
        return new String[]{"SysID","FriendID","FriendName","UserRank","Birthday","Sex","Signature"
        	,"CityID","Pym","HeadImgUrl","Enable","MyIntegral","MyFans","MyFriend","IfFriend","CreateTime"
        	,"IfSendWealth"};
    }
}
