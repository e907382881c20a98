package com.zaldevel.xmlparser;

/**
 * 支付的商品信息（客户端生成）
 */
public class XmlPayInfo {
	//商品名称
	public String payName;
	//商品描述
	public String payRemark;
	//价格（元）
	public String payRMB;
	//订单号
	public String orderNo;
}
