/*
 * Routes each message to a HandlerCallback by the sign of msg.what: zero or above goes to
 * mHandlerSuccess with msg.obj, any negative code calls mHandlerFair(true), and a null callback
 * drops the message.
 */
package com.zaldevel.commhandler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * 网络请求结果的Handler：what>=0 为成功，what<0 为失败（-1无网络，-3异常，-4请求出错）
 */
@SuppressLint("HandlerLeak")
public class HttpHandler extends Handler {
	private HandlerCallback mCallback;

	public HttpHandler(HandlerCallback callback) {
		super();
		mCallback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (mCallback == null) return;
		if (msg.what >= 0) {
			mCallback.mHandlerSuccess(msg.obj, msg.what);
		} else {
			mCallback.mHandlerFair(true);
		}
	}
}
