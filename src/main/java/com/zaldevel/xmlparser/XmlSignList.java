package com.zaldevel.xmlparser;

/**
 * 签到日历的一天
 */
public class XmlSignList {
	//日期
	public String Day;
	//显示标题
	public String Title;
	//字体颜色
	public String FontColor;
	//是否签到
	public String IfSign;
}
