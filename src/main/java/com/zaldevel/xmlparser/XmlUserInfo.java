/*
 * User profile whose public String fields are filled from reply XML by matching element names.
 */
package com.zaldevel.xmlparser;

/**
 * 用户资料
 */
public class XmlUserInfo {
	public String SysID;
	public String UserName;
	public String Sex;
	public String Birthday;
	public String WorkUnit;
	public String UserRank;
	public String Signature;
	public String HeadImgUrl;
}
