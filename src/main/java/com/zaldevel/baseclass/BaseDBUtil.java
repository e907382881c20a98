/*
 * Opens the app's SQLite database and creates the friend list table and the cached-request queue,
 * each keyed by an autoincrement SysID.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库基类：程序的数据库，创建公共表（好友列表、离线请求队列）
 */
public class BaseDBUtil extends SQLiteOpenHelper {
	private static final String DB_NAME = "compere.db";
	private static final int DB_VERSION = 1;

	public BaseDBUtil(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS IM_FriendList (SysID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "FriendID TEXT,FriendName TEXT,UserRank TEXT,Birthday TEXT,Sex TEXT,Signature TEXT,"
				+ "CityID TEXT,Pym TEXT,HeadImgUrl TEXT)");
		// SendNum starts at 0 for each newly queued request.
		db.execSQL("CREATE TABLE IF NOT EXISTS BootAppCache (SysID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "RequestXml TEXT,RequestUrl TEXT,FileUrl TEXT,OssFileUrl TEXT,IsDelFile INTEGER,"
				+ "RelateType TEXT,SendNum INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables and rebuilds them, so stored friends and unsent requests
		// are lost; raising DB_VERSION triggers this.
		db.execSQL("DROP TABLE IF EXISTS IM_FriendList");
		db.execSQL("DROP TABLE IF EXISTS BootAppCache");
		onCreate(db);
	}
}
