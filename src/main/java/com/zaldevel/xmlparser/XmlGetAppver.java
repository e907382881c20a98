package com.zaldevel.xmlparser;

/**
 * 程序版本信息
 */
public class XmlGetAppver {
	//版本名称
	public String VerName;
	//下载地址
	public String DownUrl;
	//更新类型（1:强制升级）
	public String UpdateType;
}
