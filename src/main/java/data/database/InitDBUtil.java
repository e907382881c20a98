/*
 * Makes sure the local database exists by opening it once through DBUtil; the single shared
 * instance keeps the first Context it was given.
 */
package data.database;

import android.content.Context;

/**
 * 初始化本地数据库：第一次打开时由 DBUtil 建立各个缓存表，版本变化时由它重建。
 */
public class InitDBUtil {
	private static InitDBUtil service = null;
	private Context mContext;
	
	public InitDBUtil(Context context) {
		mContext = context;
	}
	
	public static InitDBUtil getInstance(Context context){
		if (service == null)
		{
			service = new InitDBUtil(context);
		}
		return service;
	}
	
	//打开数据库，触发建表
	public void initDB(){
		// Opening for writing is what makes DBUtil build or rebuild its tables; nothing is
		// queried, so the handle is closed right away.
		DBUtil dbUtil = new DBUtil(mContext);
		dbUtil.getWritableDatabase();
		dbUtil.close();
	}
}
