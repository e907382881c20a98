// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss.OSSService):
// the host is the base URL of the object store (an object with key K is at host + K).
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {
	private String hostId = "";

	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(hostId, bucket, objectKey);
	}
}
