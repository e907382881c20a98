package com.zaldevel.compere.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.compere.R;

import support.AppDriver;

/** The courier fee: Alipay answers unpaid; WeChat gets its order from the server and stops at the missing app. */
@RunWith(RobolectricTestRunner.class)
public class KDPayJobTest {

	@Test
	public void courierFeePaymentStartsAndAnswersUnpaid() throws Exception {
		AppDriver.login("123456", "123456");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://kdpay"));
		// Checks that the manifest routes the link to KDPayActivity, which is how WeburlActivity
		// hands zhappurl links to the app.
		assertEquals(KDPayActivity.class.getName(),
				BaseApplication.getInstance().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		KDPayActivity screen = Robolectric.buildActivity(KDPayActivity.class, link).setup().get();
		assertEquals("￥10元", ((TextView) screen.findViewById(R.id.tvPrice)).getText().toString());

		final Message[] zfb = new Message[1];
		final Handler app = screen.setZfbpayHandler;
		screen.setZfbpayHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Message.obtain takes a copy because the looper recycles the original after
				// dispatch.
				zfb[0] = Message.obtain(msg);
				// Passing the message on to the original handler keeps the screen's own response
				// to the answer.
				app.handleMessage(msg);
			}
		};
		screen.findViewById(R.id.btnZfbPay).performClick();
		waitFor("the Alipay answer", zfb);
		assertEquals(0, zfb[0].what);
		assertTrue(zfb[0].obj.toString().contains("6001"));

		final Message[] wx = new Message[1];
		final HttpHandler order = screen.getWxpayhandler;
		// The null callback is not used, because the overriding handleMessage sends every message
		// to the wrapped handler.
		screen.getWxpayhandler = new HttpHandler(null) {
			public void handleMessage(Message msg) {
				wx[0] = Message.obtain(msg);
				order.handleMessage(msg);
			}
		};
		screen.findViewById(R.id.btnWxPay).performClick();
		waitFor("the WeChat order", wx);
		assertEquals(1, wx[0].what);
		// what 1 is an answer from the server, and its body must carry a prepayid field.
		assertTrue(wx[0].obj.toString().contains("\"prepayid\""));
	}

	private static void waitFor(String what, final Message[] answer) throws Exception {
		// Polls for up to 10000 ms until a captured message appears.
		AppDriver.waitUntil(what, 10000, new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
	}
}
