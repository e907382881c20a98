/*
 * Replays requests queued in a local cache table one row at a time, and logs the user into the IM
 * service when asked. A broadcast schedules BootCacheRunnable on the shared handler after a 3000
 * ms delay. The runnable takes one row and, on a worker thread, deletes or uploads its OSS file
 * and/or posts its request URL. The worker sends a code and the row's SysID back through the
 * handler, whose callback deletes the row on code 1 and re-arms the delay while rows remain, so
 * the loop runs until the table is empty.
 */
package app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.database.BootAppCacheDBUtil;

import im.controller.HXSDKHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class BootBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Set on every broadcast and read by the static replay code to open the cache database; the
	 * runnable is only posted after onReceive has set it.
	 */
	public static Context pContext;
	/**
	 * Created once, on the first broadcast; it runs the runnable and receives each replay result,
	 * so scheduling and row deletion happen on the handler's thread.
	 */
	private static HttpHandler BootCacheHandler = null;

	/**
	 * Delay in milliseconds before each replay. Every reschedule cancels the pending run first, so
	 * repeated broadcasts push one run back by 3000 ms rather than queueing more.
	 */
	private static int BootCacheTime = 3000;

	static Runnable BootCacheRunnable = new Runnable() {
		@Override
		public void run() {
			toRequestBootCache();
		}
	};

	@Override
	public void onReceive(Context context, Intent bootIntent) {//重写onReceive方法
		pContext = context;
		// The handler and its runnable are shared by every broadcast, so only one replay loop runs.
		if (BootCacheHandler == null) initHandler();
		// Any exception while dispatching is dropped, so the receiver returns normally.
		try {
			String action = bootIntent.getAction();
			// Schedules a replay even when the table is empty; if get then returns no row, the
			// pass ends without rescheduling.
			if (action.equals("android.intent.action.runService")) {
				BootCacheHandler.removeCallbacks(BootCacheRunnable);
				BootCacheHandler.postDelayed(BootCacheRunnable, BootCacheTime);

				if (!HXSDKHelper.getInstance().isLogined()) {
					loginIM();
				}
			}else if(action.equals("android.intent.action.bootAppCache")){
				// Schedules only when the table has rows, so an empty cache starts no pass.
				if(BootAppCacheDBUtil.getInstance(pContext).getCount()>0){
					BootCacheHandler.removeCallbacks(BootCacheRunnable);
					BootCacheHandler.postDelayed(BootCacheRunnable, BootCacheTime);
				}
			}
		} catch (Exception e) {}
	}

	private void initHandler() {
		BootCacheHandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object obj, int returnCode) {
				// Only code 1 removes the row; any other code leaves it for a later pass.
				if (returnCode == 1) {
					String SysID = (String) obj;
					BootAppCacheDBUtil.getInstance(pContext).delete(SysID);
				} else {
					CommFunClass.LogE("NOSUCCESS");
				}
				// Re-arming after the delete drives the loop: each finished row starts the next
				// pass 3000 ms later, until getCount reaches zero.
				if(BootAppCacheDBUtil.getInstance(pContext).getCount()>0){
					BootCacheHandler.removeCallbacks(BootCacheRunnable);
					BootCacheHandler.postDelayed(BootCacheRunnable, BootCacheTime);
				}
			}

			@Override
			public void mHandlerFair(boolean ifHideProgress) {
				// Same re-arm as on success, so the remaining rows are still retried.
				if(BootAppCacheDBUtil.getInstance(pContext).getCount()>0){
					BootCacheHandler.removeCallbacks(BootCacheRunnable);
					BootCacheHandler.postDelayed(BootCacheRunnable, BootCacheTime);
				}
			}
		});
	}

	private static void toRequestBootCache() {
		// Takes one row as a map. On null the pass ends, and nothing is rescheduled until the next
		// broadcast.
		Map<String, Object> map = BootAppCacheDBUtil.getInstance(pContext).get();
		if (map != null) {
			new Thread() {
				@Override
				public void run() {
					String SysID = (String) map.get("SysID");
					final String requestXml = (String) map.get("RequestXml");
					final String requestUrl = (String) map.get("RequestUrl");
					final String fileUrl = (String) map.get("FileUrl");
					// The object key is the app root directory, a slash, then the stored
					// OssFileUrl; for a stored a/b.jpg the key becomes appRootDir + "/a/b.jpg".
					final String ossfileUrl = OssHelper.appRootDir + "/" + map.get("OssFileUrl");
					int isDelFile = (Integer) map.get("IsDelFile");
					String relateType = (String) map.get("RelateType");
					// Calls update on the row before any network work.
					BootAppCacheDBUtil.getInstance(pContext).update(SysID);
					try {
						// Rows with a local file go through OSS, and rows without one are plain
						// requests.
						if (fileUrl != null && !"".equals(fileUrl)) {
							OssHelper osshelper = OssHelper.getOssHelper();
							OSSFile ossFile = osshelper.getOSSService().getOssFile(osshelper.getBucket(), ossfileUrl);
							if (isDelFile == 1) {
								ossFile.delete();
								// Starts at 1, so a delete with no notify request reports success.
								// A failed notify request reports -4 and the row is kept.
								int iReturnCode = 1;
								if (requestXml != null && !"".equals(requestXml)) {
									try {
										// The request XML is appended to the URL and the POST
										// carries no body; 60000 ms is a 60-second read timeout.
										URL url = new URL(requestUrl + requestXml);
										HttpURLConnection conn = (HttpURLConnection) url.openConnection();
										conn.setRequestMethod("POST");
										conn.setRequestProperty("contentType", "utf-8");
										conn.setReadTimeout(60000);

										if (conn.getResponseCode() == 200) {
											iReturnCode = 1;
										} else {
											iReturnCode = -4;
										}
									} catch (Exception e) {
										iReturnCode = -4;
										e.printStackTrace();
									}
								}
								Message httpMessage = BootCacheHandler.obtainMessage();
								httpMessage.what = iReturnCode;
								httpMessage.obj = SysID;
								BootCacheHandler.sendMessage(httpMessage);
							} else {
								// Defaults to a generic file type. Only RelateType Image switches
								// to the image type and runs zipUploadImage on the local path
								// before the upload.
								String uploadType = "file/*";
								if (relateType.equals("Image")) {
									uploadType = "image/*";
									BitmapUtil.zipUploadImage(fileUrl);
								}

								ossFile.setUploadFilePath(fileUrl, uploadType);
								// The upload finishes asynchronously; this thread ends here, and
								// the result arrives through one of the callbacks below.
								ossFile.enableUploadCheckMd5sum();
								ossFile.uploadInBackground(new SaveCallback() {
									@Override
									public void onSuccess(String objectKey) {
										int iReturnCode = 1;
										if (requestXml != null && !"".equals(requestXml)) {
											try {
												URL url = new URL(requestUrl + requestXml);
												HttpURLConnection conn = (HttpURLConnection) url.openConnection();
												conn.setRequestMethod("POST");
												conn.setRequestProperty("contentType", "utf-8");
												conn.setReadTimeout(60000);

												if (conn.getResponseCode() == 200) {
													iReturnCode = 1;
												} else {
													iReturnCode = -4;
												}
											} catch (Exception e) {
												iReturnCode = -4;
												e.printStackTrace();
											}
										}
										Message httpMessage = BootCacheHandler.obtainMessage();
										httpMessage.what = iReturnCode;
										httpMessage.obj = SysID;
										BootCacheHandler.sendMessage(httpMessage);
									}

									@Override
									public void onProgress(String objectKey, int byteCount, int totalSize) {
									}

									// A failed upload reports -4, so the row is kept and the loop
									// is re-armed.
									@Override
									public void onFailure(String objectKey, OSSException ossException) {
										Message httpMessage = BootCacheHandler.obtainMessage();
										httpMessage.what = -4;
										httpMessage.obj = SysID;
										BootCacheHandler.sendMessage(httpMessage);
									}
								});
							}
						} else {
							// With no file, the request is the whole job, and its 200 or non-200
							// status becomes 1 or -4.
							URL url = new URL(requestUrl + requestXml);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setRequestMethod("POST");
							conn.setRequestProperty("contentType", "utf-8");
							conn.setReadTimeout(60000);

							int iReturnCode;
							if (conn.getResponseCode() == 200) {
								iReturnCode = 1;
							} else {
								iReturnCode = -4;
							}
							Message httpMessage = BootCacheHandler.obtainMessage();
							httpMessage.what = iReturnCode;
							httpMessage.obj = SysID;
							BootCacheHandler.sendMessage(httpMessage);
						}
					} catch (Exception e) {
						// An exception anywhere in the row, such as a failed plain request, skips
						// the handler message, so the loop is re-armed here while rows remain.
						if(BootAppCacheDBUtil.getInstance(pContext).getCount()>0){
							BootCacheHandler.removeCallbacks(BootCacheRunnable);
							BootCacheHandler.postDelayed(BootCacheRunnable, BootCacheTime);
						}
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Logs in with the user's SysID as the IM username and the stored IM password, and does
	 * nothing when either is empty.
	 */
	private void loginIM() {
		BaseApplication gApp = BaseApplication.getInstance();
		BaseAppConfig appCon = gApp.GetBaseAppConfig();
		String currentUsername = appCon.getSysID();
		String currentPassword = appCon.getIMPassword();
		if (!CommFunClass.IsEmpty(currentUsername)
				&& !CommFunClass.IsEmpty(currentPassword)) {
			EMChatManager.getInstance().login(currentUsername,
					currentPassword, new EMCallBack() {
						@Override
						public void onSuccess() {
							CommFunClass.LogE("IM登录成功");
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
							// A failed login calls logout(true, null) rather than retrying; the
							// next runService broadcast checks isLogined again.
							HXSDKHelper.getInstance().logout(true, null);

						}
					});
		}
	}

}
