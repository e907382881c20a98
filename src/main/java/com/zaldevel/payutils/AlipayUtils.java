/*
 * Builds an Alipay order string from the server config and the client order, signs it with the
 * merchant RSA key, and hands it to PayTask on a worker thread. Data flows through getOrderInfo,
 * then sign, then URL encoding, then PayTask.pay. The raw reply is checked by getResultStatus and
 * posted unchanged to the caller's handler. No state is shared between payments: each call gets
 * its own thread and message.
 */
package com.zaldevel.payutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlZfbPay;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：用服务端给的支付宝配置（XmlZfbPay）和订单（XmlPayInfo）生成订单串，
 * 在线程中调起支付宝；支付成功（resultStatus 9000）发 what=1 给 handler，否则 what=0，obj 为支付宝返回串。
 */
public class AlipayUtils {

	public static void alipay(final Activity act, final Handler handler, XmlZfbPay zfbPay, XmlPayInfo payInfo) {
		String orderInfo = getOrderInfo(zfbPay, payInfo);
		// The signature covers exactly this orderInfo string, so the sign and sign_type pairs must
		// be appended only after signing.
		String sign = sign(orderInfo, zfbPay.RsaPrivate);
		try {
			// Base64 output may contain '+', '/' and '=', so the signature is percent-encoded
			// before it goes inside the quoted key=value string.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String payInfoStr = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";

		new Thread() {
			public void run() {
				// pay blocks until the payment screen returns a result, which is why it runs off
				// the UI thread; the handler carries the reply back to its own looper thread.
				String result = new PayTask(act).pay(payInfoStr, true);
				Message msg = handler.obtainMessage();
				// Only an exact "9000" counts as success; any other status, including the empty
				// string returned when no status is found, gives what=0.
				msg.what = "9000".equals(getResultStatus(result)) ? 1 : 0;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 订单串
	 */
	private static String getOrderInfo(XmlZfbPay zfbPay, XmlPayInfo payInfo) {
		// Every value is wrapped in double quotes and the pairs are joined with '&' in this fixed
		// order; the values are inserted exactly as stored in the two objects.
		String orderInfo = "partner=\"" + zfbPay.Partner + "\"";
		orderInfo += "&seller_id=\"" + zfbPay.Seller + "\"";
		orderInfo += "&out_trade_no=\"" + payInfo.orderNo + "\"";
		orderInfo += "&subject=\"" + payInfo.payName + "\"";
		orderInfo += "&body=\"" + payInfo.payRemark + "\"";
		orderInfo += "&total_fee=\"" + payInfo.payRMB + "\"";
		orderInfo += "&notify_url=\"" + zfbPay.NotifyUrl + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	/**
	 * RSA签名（PKCS8私钥，Base64）；没有私钥时签名为空
	 */
	private static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(keySpec));
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 取出 resultStatus={9000};memo={...};result={...} 中的 resultStatus
	 */
	private static String getResultStatus(String result) {
		// Example: "resultStatus={9000};memo={};result={x}" splits into three items, and the first
		// yields the text between its "{" and last "}", i.e. "9000".
		for (String item : result.split(";")) {
			if (item.startsWith("resultStatus={"))
				return item.substring("resultStatus={".length(), item.lastIndexOf("}"));
		}
		return "";
	}
}
