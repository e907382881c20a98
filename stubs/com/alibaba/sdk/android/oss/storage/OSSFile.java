// Stand-in for the Aliyun OSS Android SDK 1.x (com.alibaba.sdk.android.oss.storage.OSSFile):
// one object of the store, moved over HTTP to and from host + key (PUT uploads the file's bytes,
// GET downloads, DELETE removes). Background calls run on their own thread and report through
// the callbacks there, as the SDK does.
package com.alibaba.sdk.android.oss.storage;

import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class OSSFile {
	private String hostId;
	private String objectKey;
	private String uploadFilePath;
	private String contentType;
	private boolean checkMd5 = false;

	public OSSFile(String hostId, OSSBucket bucket, String objectKey) {
		this.hostId = hostId;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String filePath, String contentType) {
		this.uploadFilePath = filePath;
		this.contentType = contentType;
	}

	public void enableUploadCheckMd5sum() {
		checkMd5 = true;
	}

	/**
	 * The bucket is not used and nothing is signed: the request goes to host + key as given. The
	 * OSS SDK places the bucket in the address and signs each request.
	 */
	private HttpURLConnection open(String method) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(hostId + objectKey).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(60000);
		return conn;
	}

	public void uploadInBackground(final SaveCallback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					File file = new File(uploadFilePath);
					int total = (int) file.length();
					HttpURLConnection conn = open("PUT");
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(total);
					if (contentType != null) conn.setRequestProperty("Content-Type", contentType);
					if (checkMd5) conn.setRequestProperty("Content-MD5", md5Base64(file));
					OutputStream out = conn.getOutputStream();
					InputStream in = new FileInputStream(file);
					byte[] buffer = new byte[8192];
					int len, sent = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						sent += len;
						callback.onProgress(objectKey, sent, total);
					}
					in.close();
					out.close();
					int code = conn.getResponseCode();
					conn.disconnect();
					if (code / 100 == 2) {
						callback.onSuccess(objectKey);
					} else {
						callback.onFailure(objectKey, new OSSException("upload " + objectKey + ": HTTP " + code));
					}
				} catch (Exception e) {
					callback.onFailure(objectKey, new OSSException("upload " + objectKey + ": " + e));
				}
			}
		}.start();
	}

	public void downloadToInBackground(final String filePath, final GetFileCallback callback) {
		new Thread() {
			@Override
			public void run() {
				File file = new File(filePath);
				try {
					HttpURLConnection conn = open("GET");
					int code = conn.getResponseCode();
					if (code != 200) {
						conn.disconnect();
						callback.onFailure(objectKey, new OSSException("download " + objectKey + ": HTTP " + code));
						return;
					}
					int total = conn.getContentLength();
					if (file.getParentFile() != null) file.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len, got = 0;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						got += len;
						callback.onProgress(objectKey, got, total > 0 ? total : got);
					}
					in.close();
					out.close();
					conn.disconnect();
					callback.onSuccess(objectKey, filePath);
				} catch (Exception e) {
					if (file.exists()) file.delete();
					callback.onFailure(objectKey, new OSSException("download " + objectKey + ": " + e));
				}
			}
		}.start();
	}

	public void delete() throws OSSException {
		try {
			HttpURLConnection conn = open("DELETE");
			int code = conn.getResponseCode();
			conn.disconnect();
			if (code / 100 != 2 && code != 404) {
				throw new OSSException("delete " + objectKey + ": HTTP " + code);
			}
		} catch (OSSException e) {
			throw e;
		} catch (Exception e) {
			throw new OSSException("delete " + objectKey + ": " + e);
		}
	}

	private static String md5Base64(File file) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) md.update(buffer, 0, len);
		in.close();
		return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
	}
}
