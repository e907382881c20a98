/*
 * Callback for HttpargHandler that also passes msg.arg1 and msg.arg2 along on success.
 */
package com.zaldevel.commhandler;

/**
 * HttpargHandler的回调：附带msg.arg1、msg.arg2
 */
public interface HandlerargCallback {
	public void mHandlerSuccess(Object obj, int returnCode, int arg1, int arg2);

	public void mHandlerFair(boolean ifHideProgress);
}
