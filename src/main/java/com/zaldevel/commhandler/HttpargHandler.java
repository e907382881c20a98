/*
 * Routes messages like HttpHandler, but successes also forward msg.arg1 and msg.arg2; every
 * negative what calls mHandlerFair(true), and a null callback drops the message.
 */
package com.zaldevel.commhandler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * 带参数的网络请求结果Handler：成功时回传msg.arg1、msg.arg2
 */
@SuppressLint("HandlerLeak")
public class HttpargHandler extends Handler {
	private HandlerargCallback mCallback;

	public HttpargHandler(HandlerargCallback callback) {
		super();
		mCallback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (mCallback == null) return;
		if (msg.what >= 0) {
			mCallback.mHandlerSuccess(msg.obj, msg.what, msg.arg1, msg.arg2);
		} else {
			mCallback.mHandlerFair(true);
		}
	}
}
