/*
 * Holds one friend or user record with profile data, counters and relationship flags, in seventeen
 * public string fields. getNodes returns all seventeen names in declaration order, and getXML
 * returns null.
 */
package data.entity;

import com.zaldevel.xmlparser.BaseEntity;

import java.io.Serializable;

public class XmlFriendList extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 2212588762725501000L;

    public String SysID;
    public String FriendID;
    public String FriendName;
    public String UserRank;
    public String Birthday;
    public String Sex;
    public String Signature;
    public String CityID;
    public String Pym;
    public String HeadImgUrl;
    /**
     * Enable, IfFriend and IfSendWealth are flags kept as strings, and MyIntegral, MyFans and
     * MyFriend are counts kept as strings; callers compare or parse the text.
     */
    public String Enable;
    public String MyIntegral;
    public String MyFans;
    public String MyFriend;
    public String IfFriend;
    public String CreateTime;
    public String IfSendWealth;


    @Override
    public String[] getNodes() {
        String[] arr = { "SysID", "FriendID", "FriendName", "UserRank", "Birthday", "Sex", "Signature", "CityID", "Pym", "HeadImgUrl", "Enable", "MyIntegral", "MyFans", "MyFriend", "IfFriend", "CreateTime", "IfSendWealth"};

        return arr;
    }

    @Override
    public String getXML() {
        return null;
    }

}
