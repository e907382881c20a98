/*
 * Checks one runtime permission chosen by request code and always posts exactly one message, with
 * the activity as obj, so the caller reacts in a single handler.
 */
package app.commclass;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限申请：10录音，20读取存储，30写入存储
 * 已授权时发送 what=请求码+1；未授权时申请权限（结果回到界面的onRequestPermissionsResult）并发送 what=请求码
 * 消息的obj为界面
 */
public class PermissionNewUtils {

	public static void settingPermissionNew(Activity activity, int requestCode, Handler handler) {
		String permission;
		// Any code other than 10 or 20 falls back to the write-storage permission.
		if (requestCode == 10) {
			permission = Manifest.permission.RECORD_AUDIO;
		} else if (requestCode == 20) {
			permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		} else {
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}
		Message msg = handler.obtainMessage();
		msg.obj = activity;
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			msg.what = requestCode + 1;
		} else {
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
			// This message is posted at once, before the user answers; the actual grant arrives
			// later in onRequestPermissionsResult.
			msg.what = requestCode;
		}
		handler.sendMessage(msg);
	}
}
