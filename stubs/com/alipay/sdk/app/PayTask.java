// Stand-in for Alipay's PayTask, the SDK's payment call. Billing can't be had here: every payment
// answers unpaid, "user cancelled" (resultStatus 6001). Only a test's own call of setPaid(true)
// makes it answer paid (resultStatus 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** Test hook: whether the following payments succeed. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Pays the order; returns "resultStatus={..};memo={..};result={..}". */
	public String pay(String orderInfo, boolean showLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
