package com.zaldevel.xmlparser;

/**
 * 支付宝支付参数（服务器下发）
 */
public class XmlZfbPay {
	//合作者身份ID
	public String Partner;
	//收款账号
	public String Seller;
	//商户私钥
	public String RsaPrivate;
	//服务器异步通知地址
	public String NotifyUrl;
}
