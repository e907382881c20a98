/*
 * Downloads an APK named by the start intent, shows progress in an ongoing notification, then
 * opens the system installer through a FileProvider URI. onStartCommand reads the extras, posts
 * the first notification and starts a worker thread. The worker keeps updating the same builder
 * under the same notification ID, posts a final state on success or failure, and calls stopSelf
 * with its own startId so the service keeps running while a newer start request is still in
 * progress. START_NOT_STICKY keeps the system from restarting the service with a null intent after
 * it is killed.
 */
package com.zaldevel.pluginclass;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.utils.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本：extras AppName（应用名）、DownUrl（安装包地址）、DownID（应用ID，作通知ID）。
 * 安装包存到 SDcardCommDir/Download/，下载进度显示在通知栏，下载完成后交给系统安装。
 */
public class UpdateService extends Service {
	/**
	 * The same ID is used to create the channel and to build notifications; from API 26,
	 * notifications on an unregistered channel are not shown.
	 */
	private static final String CHANNEL_ID = "update";
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String appName = intent.getStringExtra("AppName");
		final String downUrl = intent.getStringExtra("DownUrl");
		// DownID must be a decimal string, otherwise parseInt throws; two downloads with the same
		// ID share one notification.
		final int notifyID = Integer.parseInt(intent.getStringExtra("DownID"));

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; creating the same channel ID again on later starts does
		// not add a second channel.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_LOW));
		}
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(appName).setOngoing(true)
				.setContentText("开始下载").setProgress(100, 0, false);
		notificationManager.notify(notifyID, builder.build());

		new Thread() {
			public void run() {
				// The file name is appName + ".apk", so downloading the same app again overwrites
				// the earlier file.
				File apkFile = new File(BitmapUtil.getFilePath(BaseApplication.SDcardCommDir, "Download", appName + ".apk"));
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new Exception("HTTP " + conn.getResponseCode());
					// getContentLength returns -1 when the server sends no length; total is then
					// not positive, percent stays 0 and the bar never moves, but the file is still
					// written in full.
					long total = conn.getContentLength();
					long down = 0;
					int lastPercent = 0;
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						down += len;
						// Example: total 2,000,000 and down 1,000,000 gives 50. down is a long, so
						// down * 100 does not overflow int.
						int percent = total > 0 ? (int) (down * 100 / total) : 0;
						// The notification is re-posted only when the whole percent grows, so
						// there are at most 100 updates instead of one for every 8 KB chunk.
						if (percent > lastPercent) {
							lastPercent = percent;
							builder.setContentText("正在下载 " + percent + "%").setProgress(100, percent, false);
							notificationManager.notify(notifyID, builder.build());
						}
					}
					out.close();
					in.close();
					builder.setContentText("下载完成：" + apkFile.getAbsolutePath());
					Intent install = new Intent(Intent.ACTION_VIEW);
					// The authority is the package name plus ".fileprovider". If getUriForFile
					// throws, the catch below deletes the file and shows the failure text.
					install.setDataAndType(FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".fileprovider", apkFile),
							"application/vnd.android.package-archive");
					// NEW_TASK is required to start an activity from a service context;
					// READ_URI_PERMISSION lets the installer read the content URI.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
					apkFile.delete();
					builder.setContentText("下载失败，请稍后再试");
				}
				// Runs after both success and failure: it removes the bar, makes the notification
				// dismissable and re-posts it with the final text.
				builder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true);
				notificationManager.notify(notifyID, builder.build());
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
