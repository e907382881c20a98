package com.zaldevel.commhandler;

/**
 * HttpHandler的回调：成功（what>=0）与失败（what<0）
 */
public interface HandlerCallback {
	/**
	 * @param obj 消息内容（一般为服务器返回的文本）
	 * @param returnCode 消息代码（msg.what）
	 */
	public void mHandlerSuccess(Object obj, int returnCode);

	/**
	 * @param ifHideProgress 是否关闭进度框
	 */
	public void mHandlerFair(boolean ifHideProgress);
}
