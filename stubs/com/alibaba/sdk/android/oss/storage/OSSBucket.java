// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss.storage.OSSBucket): a bucket name.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
	private String bucketName;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}
}
