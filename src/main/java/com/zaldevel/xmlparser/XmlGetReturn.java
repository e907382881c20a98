/*
 * Holds the text of the single Return element in a reply.
 */
package com.zaldevel.xmlparser;

/**
 * 接口的单值返回：<Return>
 */
public class XmlGetReturn {
	public String Return;
}
