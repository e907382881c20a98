/*
 * Keeps a city table in its own SQLite file, citys.db. The table is filled from the
 * comma-separated assets/citys.txt when the database is first created, and rebuilt the same way on
 * any version upgrade. Every lookup goes through query, which builds a SELECT with an optional
 * WHERE, orders by FIRST then PINYIN, and turns each row into a map. getList searches by pinyin
 * prefix or name fragment, getByCityName matches input that begins with a stored short name, and
 * getByCityID and getCityName look a city up by ID.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldevel.commutils.CommFunClass;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市数据库：第一次打开时从assets/citys.txt导入（ID,首字母,名称,省份,拼音,纬度,经度）
 * 每条记录为Map：ID(Integer)、FIRST、SHORTNAME、AREANAME、LAT、LNG
 */
public class CitysDBUtil extends SQLiteOpenHelper {
	private static final String DB_NAME = "citys.db";
	private static final String TABLE_NAME = "Citys";
	private static CitysDBUtil service = null;
	/**
	 * Needed to open the asset in onCreate, which SQLiteOpenHelper runs on first database access
	 * rather than in the constructor.
	 */
	private Context mContext;

	public CitysDBUtil(Context context) {
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	/**
	 * A single instance on the application context, so every caller shares one open helper and no
	 * Activity is held.
	 */
	public static synchronized CitysDBUtil getInstance(Context context) {
		if (service == null) {
			service = new CitysDBUtil(context.getApplicationContext());
		}
		return service;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (ID INTEGER PRIMARY KEY,FIRST TEXT,SHORTNAME TEXT,"
				+ "AREANAME TEXT,PINYIN TEXT,LAT TEXT,LNG TEXT)");
		// Any exception, such as a missing asset or a non-numeric ID, stops the import at that
		// line; rows already inserted are kept, and the empty table still exists.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("citys.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Fields cannot contain commas, and String.split drops trailing empty fields, so a
				// line ending in an empty LNG yields 6 values and is skipped below.
				String[] values = line.split(",");
				if (values.length < 7) continue;
				ContentValues cv = new ContentValues();
				cv.put("ID", Integer.parseInt(values[0]));
				cv.put("FIRST", values[1]);
				cv.put("SHORTNAME", values[2]);
				cv.put("AREANAME", values[3]);
				cv.put("PINYIN", values[4]);
				cv.put("LAT", values[5]);
				cv.put("LNG", values[6]);
				db.insert(TABLE_NAME, null, cv);
			}
			reader.close();
		} catch (Exception e) {
			CommFunClass.LogE(e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change rebuilds the whole table from the asset, so no rows written by hand
		// survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	private List<Map<String, Object>> query(String where, String[] args) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// where and args come only from the methods below, which pass user text as bound arguments
		// rather than splicing it into the SQL.
		Cursor cursor = getReadableDatabase().rawQuery("select * from " + TABLE_NAME
				+ (where == null ? "" : " where " + where) + " order by FIRST, PINYIN", args);
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			// PINYIN is used for sorting and searching but is not copied into the returned map.
			map.put("ID", cursor.getInt(cursor.getColumnIndex("ID")));
			map.put("FIRST", cursor.getString(cursor.getColumnIndex("FIRST")));
			map.put("SHORTNAME", cursor.getString(cursor.getColumnIndex("SHORTNAME")));
			map.put("AREANAME", cursor.getString(cursor.getColumnIndex("AREANAME")));
			map.put("LAT", cursor.getString(cursor.getColumnIndex("LAT")));
			map.put("LNG", cursor.getString(cursor.getColumnIndex("LNG")));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * 城市列表（按首字母排序）
	 * @param searchStr 拼音开头、首字母或名称中的文字，为空时返回全部
	 */
	public List<Map<String, Object>> getList(String searchStr) {
		if (CommFunClass.IsEmpty(searchStr)) return query(null, null);
		// For searchStr "京" the patterns are "京%" for a pinyin prefix and "%京%", which matches any
		// short name containing it.
		return query("PINYIN like ? or SHORTNAME like ?", new String[]{searchStr + "%", "%" + searchStr + "%"});
	}

	/**
	 * 按城市名称查找（如“北京市”），没有时返回null
	 */
	public Map<String, Object> getByCityName(String cityName) {
		// LIKE is reversed here, so the input is tested against a pattern built from each row;
		// stored "北京" matches input "北京市", and the first hit in FIRST, PINYIN order is returned.
		List<Map<String, Object>> list = query("? like SHORTNAME || '%'", new String[]{cityName});
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 按城市ID查找，没有时返回null
	 */
	public Map<String, Object> getByCityID(String cityID) {
		List<Map<String, Object>> list = query("ID = ?", new String[]{cityID});
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 城市名称（没有时为""）
	 */
	public String getCityName(String cityID) {
		Map<String, Object> map = getByCityID(cityID);
		return map == null ? "" : map.get("SHORTNAME").toString();
	}
}
