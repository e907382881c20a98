// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss.callback.GetFileCallback):
// the download callbacks, called on the download's own thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface GetFileCallback {
	void onSuccess(String objectKey, String filePath);

	void onProgress(String objectKey, int byteCount, int totalSize);

	void onFailure(String objectKey, OSSException ossException);
}
