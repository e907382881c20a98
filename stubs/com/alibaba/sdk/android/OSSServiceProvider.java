// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.OSSServiceProvider):
// hands out the one OSSService, whose files live on the app's own server (host + object key).
package com.alibaba.sdk.android;

import com.alibaba.sdk.android.oss.OSSService;

public class OSSServiceProvider {
	private static OSSService service = null;

	public static synchronized OSSService getService() {
		if (service == null) service = new OSSService();
		return service;
	}
}
