/*
 * Fetches remote files and user avatars. OSS objects go through a lazily created singleton holding
 * the service and the bucket, while full URLs are read with HttpURLConnection on new threads.
 * Results reach a caller's Handler as what=1 messages, or, for avatars, go through a main-looper
 * Handler. All avatar setters funnel into loadHeadIcon, which caches files under ImageHead named
 * by user ID and remembers failed URLs until the process ends.
 */
package com.zaldevel.commhelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.sdk.android.OSSServiceProvider;
import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.utils.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * OSS文件存储：上传下载文件、显示用户头像（头像缓存在公共目录的ImageHead下，文件名为用户ID）
 */
public class OssHelper {
	//OSS上程序文件的根目录
	public static String appRootDir = BaseConstants.App_OssRootDir;
	private static final String bucketName = "compere";
	private static OssHelper ossHelper = null;
	//下载失败的头像地址（本次运行不再下载）
	private static Set<String> failUrls = new HashSet<String>();

	private OSSService ossService;
	private OSSBucket ossBucket;

	private OssHelper() {
		ossService = OSSServiceProvider.getService();
		ossService.setGlobalDefaultHostId(BaseConstants.App_OssUrl);
		ossBucket = ossService.getOssBucket(bucketName);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized OssHelper getOssHelper() {
		if (ossHelper == null) ossHelper = new OssHelper();
		return ossHelper;
	}

	public OSSService getOSSService() {
		return ossService;
	}

	public OSSBucket getBucket() {
		return ossBucket;
	}

	/**
	 * 下载OSS文件，成功后发送what=1的消息
	 */
	public static void downloadFileOss(String ossKey, String localPath, final Handler handler) {
		OssHelper helper = getOssHelper();
		helper.getOSSService().getOssFile(helper.getBucket(), ossKey).downloadToInBackground(localPath, new GetFileCallback() {
			@Override
			public void onSuccess(String objectKey, String filePath) {
				// Only success posts a message; a failure is logged and the handler receives
				// nothing.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				CommFunClass.LogE(ossException.getMessage());
			}
		});
	}

	/**
	 * 下载求教的录音（完整地址），成功后发送what=1的消息
	 */
	public static void forumMp3(final String url, final String localPath, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				if (downloadUrl(url, localPath)) handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * 下载网络图片，成功后发送what=1、obj为位图的消息
	 */
	public static void getUrlToImage(final String url, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				try {
					// A reply other than 200, or a stream that does not decode to a bitmap, ends
					// without any message.
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						if (bitmap != null) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = bitmap;
							handler.sendMessage(msg);
						}
					}
					conn.disconnect();
				} catch (Exception e) {
					CommFunClass.LogE(e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * 我的界面的头像
	 */
	public static void setMyselfHeadIcon(ImageView view, String HeadImgUrl, String SysID, String Sex) {
		loadHeadIcon(view, SysID, Sex, HeadImgUrl, null);
	}

	/**
	 * 编辑资料界面的头像（OSS上以用户ID命名的头像）
	 */
	public static void setEditUserHeadIcon(ImageView view, String SysID, String Sex) {
		// The relative key is turned into a full OSS URL by getHeadImgUrl; for example, ID 100001
		// becomes ImageHead/100001.jpg under the OSS root directory.
		loadHeadIcon(view, SysID, Sex, "ImageHead/" + SysID + ".jpg", null);
	}

	/**
	 * 好友资料界面的头像
	 */
	public static void setSigleImage(ImageView view, String FriendID, String HeadImgUrl) {
		// loadHeadIcon does not read its sex argument, so the empty value changes nothing.
		loadHeadIcon(view, FriendID, "", HeadImgUrl, null);
	}

	/**
	 * 求教、评论中作者的头像
	 */
	public static void getUserHeadIconRead(ImageView view, String HeadImgUrl, String CreateID, String Sex) {
		loadHeadIcon(view, CreateID, Sex, HeadImgUrl, null);
	}

	/**
	 * 列表中用户的头像：下载完成后刷新列表
	 */
	public static void setUserListHeadIcon(ImageView view, String FriendID, String Sex, String HeadImgUrl, BaseAdapter adapter) {
		loadHeadIcon(view, FriendID, Sex, HeadImgUrl, adapter);
	}

	/**
	 * 显示头像：有缓存时显示缓存，否则显示默认头像并下载（地址为空时没有头像）
	 */
	private static void loadHeadIcon(final ImageView view, String userID, String sex, String headImgUrl, final BaseAdapter adapter) {
		// An empty headImgUrl gives an empty url, which skips both the cache and the download and
		// leaves the default image.
		final String url = CommFunClass.getHeadImgUrl(headImgUrl);
		final String cachePath = BitmapUtil.getFilePath(BaseApplication.SDcardCommDir, "ImageHead", userID + ".jpg");
		if (!CommFunClass.IsEmpty(url) && new File(cachePath).exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(cachePath);
			// A cached file that fails to decode falls through to the default image and a fresh
			// download that replaces it.
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
				return;
			}
		}
		view.setImageResource(R.drawable.headman);
		if (CommFunClass.IsEmpty(url) || failUrls.contains(url)) return;
		// Bound to the main looper, so the posted update runs on the UI thread while the download
		// runs on its own thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if (!downloadUrl(url, cachePath)) {
					// Recording the URL stops every later view with the same address from retrying
					// until the process restarts.
					failUrls.add(url);
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With an adapter, the whole list is refreshed instead of this view being
						// set, and the rebind reads the file that is now cached.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						} else {
							view.setImageBitmap(BitmapFactory.decodeFile(cachePath));
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 下载文件（先写临时文件，完成后改名）
	 */
	private static boolean downloadUrl(String url, String localPath) {
		// Writing to a .tmp sibling keeps a partial download from passing the exists check in
		// loadHeadIcon as a valid cache file.
		File tmp = new File(localPath + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			conn.disconnect();
			File file = new File(localPath);
			// The old file is removed first because File.renameTo may not replace an existing
			// target on every platform.
			if (file.exists()) file.delete();
			return tmp.renameTo(file);
		} catch (Exception e) {
			CommFunClass.LogE(e.getMessage());
			// Exceptions discard the partial .tmp file; a non-200 reply returns false earlier,
			// before any file is written.
			tmp.delete();
			return false;
		}
	}
}
