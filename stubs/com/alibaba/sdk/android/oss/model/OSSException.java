// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss.model.OSSException):
// the failure of an object request.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
	private static final long serialVersionUID = 1L;

	public OSSException(String message) {
		super(message);
	}
}
