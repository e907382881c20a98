/*
 * Stores and reads friend records in the IM_FriendList table through database handles obtained
 * from the BaseDBUtil parent. Callers usually take the shared instance from getInstance and call
 * update, which checks isExist and then either rewrites the matching rows or falls back to insert.
 * Writes copy only the non-empty fields of an XmlFriendList, and whenever a name is written the
 * Pym column is recomputed from it with PymUtil.getSpells. Each write that reaches the database
 * closes the handle afterwards, so the next call opens it again.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.PymUtil;
import com.zaldevel.xmlparser.XmlFriendList;

/**
 * 好友列表数据库访问工具类
 */
public class FriendListDBUtil extends  BaseDBUtil {
	/**
	 * Shared instance, created on the first getInstance call; the Context given then is the one it
	 * keeps.
	 */
	private static FriendListDBUtil service = null;
	private final static String TABLE_NAME="IM_FriendList";
	public FriendListDBUtil(Context context) {
		super(context);
	}
	/**
	 * Later calls return the existing instance and ignore the Context they pass.
	 */
	public static FriendListDBUtil getInstance(Context pContext) {
		if (service == null) {
			service = new FriendListDBUtil(pContext);
		}
		return service;
	}

	public boolean isExist(String FriendID) {
		boolean isExists = false;
        // Wrapping the count in ifnull and aggregating means the query yields one row, with
        // countNum 0 when nothing matches; two rows with the same FriendID give 2, which still
        // counts as existing.
        String sql = "select ifnull(count(SysID),0) as countNum from "+TABLE_NAME+" where  FriendID = ?";
        // String.valueOf on a null id yields the text "null", so a null FriendID is matched
        // against that literal rather than failing.
        Cursor cursor = this.getReadableDatabase().rawQuery(sql,new String[]{String.valueOf(FriendID)});
        int icountNum;
        // The cursor is closed on both branches before the result is returned.
        if (cursor.moveToFirst()) {
        	icountNum = cursor.getInt(cursor.getColumnIndex("countNum"));
        	cursor.close();
        	if (icountNum > 0){
        		isExists = true;
        	}
        } else {
        	cursor.close();
        }			
		return isExists;
	}
	/**
	 * 把所有的好友列表删除
	 */
	public void delete(){
		try{
			// Any exception is swallowed, so the caller cannot tell whether rows were removed.
			this.getWritableDatabase().execSQL("delete from "+TABLE_NAME);
			this.getWritableDatabase().close();
		} catch(Exception ex){

		}
	}

	/**
	 * 删除好友
	 * @param FriendID 好友id
	 */
	public void delFriend(String FriendID){
		try{
			// The id is bound as a parameter; every row with this FriendID is removed, and
			// failures are swallowed as in delete.
			this.getWritableDatabase().execSQL("delete from "+TABLE_NAME+" where FriendID = ?", new Object[]{FriendID});
			this.getWritableDatabase().close();
		} catch(Exception ex){

		}
	}

	/**
	 * 根据FriendID得到Friend对象
	 * @param friendid 对方id
	 */
	public XmlFriendList getLocalFriendName(String friendid){
        // Returned even when no row matches or the query throws, in which case its fields are left
        // as constructed.
        XmlFriendList xmlData = new XmlFriendList();
		try{
            String sql = "select * from "+TABLE_NAME+" where FriendID = ? ";
			Cursor cursor = this.getWritableDatabase().rawQuery(sql,new String[]{friendid});
			// Only the first matching row is read if the table holds duplicates for this id.
			if (cursor.moveToFirst()){
                xmlData.FriendID   = cursor.getString(cursor.getColumnIndex("FriendID"));
                xmlData.FriendName = cursor.getString(cursor.getColumnIndex("FriendName"));
                xmlData.UserRank   = cursor.getString(cursor.getColumnIndex("UserRank"));
                xmlData.Birthday   = cursor.getString(cursor.getColumnIndex("Birthday"));
                xmlData.Sex        = cursor.getString(cursor.getColumnIndex("Sex"));
                xmlData.Signature  = cursor.getString(cursor.getColumnIndex("Signature"));
                xmlData.CityID     = cursor.getString(cursor.getColumnIndex("CityID"));
                xmlData.Pym        = cursor.getString(cursor.getColumnIndex("Pym"));
                xmlData.HeadImgUrl = cursor.getString(cursor.getColumnIndex("HeadImgUrl"));
            }
            cursor.close();
		} catch(Exception ex){
		}
		return xmlData;
	}


	/**
	 * Returns false only when an exception is thrown, after logging its message; otherwise true.
	 */
	public boolean insert(XmlFriendList xmlfriend){
		boolean isfalg = true;
		try{
			ContentValues cv = new ContentValues();
            // Null or empty fields are left out of the row entirely, so those columns get whatever
            // the table default is.
            if (!TextUtils.isEmpty(xmlfriend.FriendID))
                cv.put("FriendID", xmlfriend.FriendID);
            if (!TextUtils.isEmpty(xmlfriend.FriendName)) {
                cv.put("FriendName", xmlfriend.FriendName);
                // Pym is derived from the name here, so the two columns stay consistent on every
                // insert.
                cv.put("Pym", PymUtil.getSpells(xmlfriend.FriendName));
            }
            if (!TextUtils.isEmpty(xmlfriend.UserRank))
                cv.put("UserRank", xmlfriend.UserRank);
            if (!TextUtils.isEmpty(xmlfriend.Birthday))
                cv.put("Birthday", xmlfriend.Birthday);
            if (!TextUtils.isEmpty(xmlfriend.Sex))
                cv.put("Sex", xmlfriend.Sex);
            if (!TextUtils.isEmpty(xmlfriend.Signature))
                cv.put("Signature", xmlfriend.Signature);
            if (!TextUtils.isEmpty(xmlfriend.CityID))
                cv.put("CityID", xmlfriend.CityID);
            if (!TextUtils.isEmpty(xmlfriend.HeadImgUrl))
                cv.put("HeadImgUrl", xmlfriend.HeadImgUrl);
			SQLiteDatabase db = this.getWritableDatabase();
            db.insert(TABLE_NAME, null, cv);
			db.close();
		} catch(Exception ex){
			isfalg = false;
			CommFunClass.LogE(ex.getMessage());
		}
		return isfalg;
	}


	/**
	 * For an existing id only non-empty fields are overwritten and stored values survive for empty
	 * ones; for an unknown id the whole object is inserted instead.
	 */
	public boolean update(XmlFriendList xmlfriend){
		boolean isfalg = true;
		if (isExist(xmlfriend.FriendID)){
			ContentValues cv = new ContentValues();
			if (!TextUtils.isEmpty(xmlfriend.FriendName)) {
                cv.put("FriendName", xmlfriend.FriendName);
                cv.put("Pym", PymUtil.getSpells(xmlfriend.FriendName));
            }
            if (!TextUtils.isEmpty(xmlfriend.UserRank))
                cv.put("UserRank", xmlfriend.UserRank);
            if (!TextUtils.isEmpty(xmlfriend.Birthday))
                cv.put("Birthday", xmlfriend.Birthday);
            if (!TextUtils.isEmpty(xmlfriend.Sex))
                cv.put("Sex", xmlfriend.Sex);
            if (!TextUtils.isEmpty(xmlfriend.Signature))
                cv.put("Signature", xmlfriend.Signature);
            if (!TextUtils.isEmpty(xmlfriend.CityID))
                cv.put("CityID", xmlfriend.CityID);
            if (!TextUtils.isEmpty(xmlfriend.HeadImgUrl))
                cv.put("HeadImgUrl", xmlfriend.HeadImgUrl);
			// Nothing to change, so it reports success without opening a writable handle.
			if (cv.size() == 0) return isfalg;
			SQLiteDatabase db = this.getWritableDatabase();
            // FriendID is not put into the values, so it stays fixed; all rows sharing it are
            // updated.
            db.update(TABLE_NAME, cv, "FriendID" + " = ?", new String[] {xmlfriend.FriendID});
			db.close();
		} else {
			// The result is whatever insert reports.
			isfalg = insert(xmlfriend);
		}
		return isfalg;
	}
}
