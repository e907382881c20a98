/*
 * Public String fields that XmlUtils fills by name from a login or registration reply; SysID also
 * carries failure codes, so check it before reading the other fields.
 */
package com.zaldevel.xmlparser;

/**
 * 登录、注册返回的用户信息
 */
public class XmlGetRegAppLogin {
	//用户ID（noLogin:登录失败，loginInvalid:已被禁止）
	public String SysID;
	public String UserName;
	public String UserRank;
	public String Birthday;
	public String Sex;
	public String CityID;
	public String HeadImgUrl;
	//IM状态（0:未注册IM）
	public String IMState;
	public String IMPassword;
}
