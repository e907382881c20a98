package com.zaldevel.xmlparser;

/**
 * 实体基类：getNodes返回XML元素名（与public String字段同名），XmlUtils按它填充字段
 */
public abstract class BaseEntity {

	/**
	 * XML中要读取的元素名列表
	 */
	public abstract String[] getNodes();

	/**
	 * 实体转为XML（只从XML解析的实体返回null）
	 */
	public abstract String getXML();
}
