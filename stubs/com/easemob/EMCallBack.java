// Stand-in for the Easemob IM SDK's EMCallBack: the result of a login, logout or send.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
