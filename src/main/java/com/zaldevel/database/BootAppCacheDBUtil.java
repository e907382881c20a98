/*
 * Keeps a queue of pending server requests and OSS file uploads or deletions in the BootAppCache
 * table and hands them out one row at a time. insertXmlData and insertImage add rows tagged "File"
 * or "Image". get returns the row with the fewest send attempts, oldest first. update bumps that
 * row's attempt count so other rows come first next time, and delete removes a row once it is
 * sent. All public methods are synchronized on the single instance from getInstance, so queue
 * writers and the sender never run their database steps at the same time.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;

import java.util.HashMap;
import java.util.Map;

/**
 * 离线请求队列（BootAppCache表）：要发送的请求和要上传到OSS的文件，由BootBroadcastReceiver逐条发送
 */
public class BootAppCacheDBUtil extends BaseDBUtil {
	private static final String TABLE_NAME = "BootAppCache";
	/**
	 * A single instance for the whole process, built on the application context so that no
	 * Activity is held.
	 */
	private static BootAppCacheDBUtil service = null;

	public BootAppCacheDBUtil(Context context) {
		super(context);
	}

	public static synchronized BootAppCacheDBUtil getInstance(Context context) {
		if (service == null) {
			service = new BootAppCacheDBUtil(context.getApplicationContext());
		}
		return service;
	}

	/**
	 * 添加请求
	 * @param requestXml 请求参数（getHttpRequestXML的结果）
	 * @param requestUrl 接口地址
	 * @param fileUrl 要上传的本地文件
	 * @param ossFileUrl OSS上的文件（appRootDir下的路径）
	 * @param isDelFile 是否为删除OSS上的文件
	 * @return 记录ID（失败为-1）
	 */
	public synchronized int insertXmlData(String requestXml, String requestUrl, String fileUrl, String ossFileUrl, boolean isDelFile) {
		// SQLite has no boolean type, so the flag is stored as 1 or 0; for example, isDelFile true
		// stores IsDelFile = 1.
		return insert(requestXml, requestUrl, fileUrl, ossFileUrl, isDelFile ? 1 : 0, "File");
	}

	/**
	 * 添加要上传的图片（上传前压缩）
	 * @param ifReplace 是否替换队列中同一OSS文件的未发送记录
	 * @return 记录ID（失败为-1）
	 */
	public synchronized int insertImage(String requestXml, String requestUrl, String fileUrl, String ossFileUrl, boolean ifReplace) {
		// Removes every queued row for the same OSS path, whether it has been tried or not, so
		// only the newest image for that path stays queued; if the delete fails it is only logged,
		// and the insert still runs.
		if (ifReplace) {
			try {
				getWritableDatabase().delete(TABLE_NAME, "OssFileUrl = ?", new String[]{ossFileUrl});
			} catch (Exception e) {
				CommFunClass.LogE(e.getMessage());
			}
		}
		return insert(requestXml, requestUrl, fileUrl, ossFileUrl, 0, "Image");
	}

	private int insert(String requestXml, String requestUrl, String fileUrl, String ossFileUrl, int isDelFile, String relateType) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("RequestXml", requestXml);
			cv.put("RequestUrl", requestUrl);
			cv.put("FileUrl", fileUrl);
			cv.put("OssFileUrl", ossFileUrl);
			cv.put("IsDelFile", isDelFile);
			cv.put("RelateType", relateType);
			// New rows start at zero attempts, so get returns them ahead of rows that have already
			// been tried.
			cv.put("SendNum", 0);
			// SQLiteDatabase.insert returns the new row ID, or -1 on error, and the value is
			// narrowed to int.
			return (int) getWritableDatabase().insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			CommFunClass.LogE(e.getMessage());
			return -1;
		}
	}

	/**
	 * 队列中的记录数
	 */
	public synchronized int getCount() {
		Cursor cursor = getReadableDatabase().rawQuery("select count(*) from " + TABLE_NAME, null);
		int count = 0;
		if (cursor.moveToFirst()) count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * 下一条要发送的记录（发送次数最少的最早记录），没有时返回null
	 */
	public synchronized Map<String, Object> get() {
		Map<String, Object> map = null;
		Cursor cursor = getReadableDatabase().rawQuery("select * from " + TABLE_NAME
				+ " order by SendNum, SysID limit 1", null);
		if (cursor.moveToFirst()) {
			map = new HashMap<String, Object>();
			// SysID is handed out as a String because update and delete take it back as a String
			// argument.
			map.put("SysID", String.valueOf(cursor.getInt(cursor.getColumnIndex("SysID"))));
			map.put("RequestXml", cursor.getString(cursor.getColumnIndex("RequestXml")));
			map.put("RequestUrl", cursor.getString(cursor.getColumnIndex("RequestUrl")));
			map.put("FileUrl", cursor.getString(cursor.getColumnIndex("FileUrl")));
			map.put("OssFileUrl", cursor.getString(cursor.getColumnIndex("OssFileUrl")));
			map.put("IsDelFile", cursor.getInt(cursor.getColumnIndex("IsDelFile")));
			map.put("RelateType", cursor.getString(cursor.getColumnIndex("RelateType")));
		}
		cursor.close();
		return map;
	}

	/**
	 * 记录发送一次（发送次数加1，下次先发送其它记录）
	 */
	public synchronized void update(String SysID) {
		// Raising SendNum moves this row behind untried rows in get's ordering, so one request
		// that keeps failing does not hold up the rest of the queue.
		getWritableDatabase().execSQL("update " + TABLE_NAME + " set SendNum = SendNum + 1 where SysID = ?", new Object[]{SysID});
	}

	/**
	 * 删除已发送的记录
	 */
	public synchronized void delete(String SysID) {
		getWritableDatabase().delete(TABLE_NAME, "SysID = ?", new String[]{SysID});
	}
}
