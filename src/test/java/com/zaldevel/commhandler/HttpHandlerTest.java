/*
 * Sends one message per what code through an HttpHandler and an HttpargHandler, and checks which
 * callback each one reaches and in what order.
 */
package com.zaldevel.commhandler;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message with what >= 0 (1 = answer, 0 = a sender that never sets what) reaches
 * mHandlerSuccess with its obj; -1 (no network), -3 (exception), -4 (not 200) reach mHandlerFair(true).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {

	@Test
	public void successAndFailureAreDispatchedByWhat() {
		final List<String> calls = new ArrayList<String>();
		HttpHandler handler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				calls.add("success " + obj + " " + returnCode);
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {
				calls.add("fair " + ifHideProgress);
			}
		});
		// Expected mapping: 1 and 0 reach mHandlerSuccess with obj and with what as the return
		// code; -1, -3 and -4 each reach mHandlerFair(true).
		for (int what : new int[]{1, 0, -1, -3, -4}) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			// Only the success cases carry an obj, since the failure callback takes none.
			msg.obj = what >= 0 ? "<root/>" : null;
			handler.sendMessage(msg);
		}
		HttpargHandler arghandler = new HttpargHandler(new HandlerargCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode, int arg1, int arg2) {
				calls.add("arg " + returnCode + " " + arg1);
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {
				calls.add("argfair " + ifHideProgress);
			}
		});
		Message msg = arghandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = 15;
		// arg1 travels with the message to the four-argument success callback, so 15 appears in
		// the recorded call.
		arghandler.sendMessage(msg);
		msg = arghandler.obtainMessage();
		msg.what = -4;
		arghandler.sendMessage(msg);
		// sendMessage only queues the messages; nothing is recorded until the main looper is
		// idled, which runs them in the order sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("success <root/> 1", "success <root/> 0", "fair true", "fair true", "fair true",
				"arg 1 15", "argfair true"), calls);
	}
}
