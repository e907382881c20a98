/*
 * Stores library articles in the Forumlibrary table, where LibraryID is the lookup key and SysID
 * is the row ID that SQLite assigns. getInstance builds one shared helper on first use. update
 * calls isExist and then either rewrites Title and Context or inserts. insert reports the new
 * row's SysID by querying last_insert_rowid on the same connection. The read methods return empty
 * results instead of null: an empty string from getContext, a blank object from getid and an empty
 * list from getlist.
 */
package data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;

import data.entity.XmlLibraryList;

import java.util.ArrayList;
import java.util.List;

public class LibrarylistDBUtil extends BaseDBUtil {
	private static final String TABLE_NAME="Forumlibrary";
	
	public LibrarylistDBUtil(Context context) {
		super(context);
	}
	
	private static LibrarylistDBUtil service = null;
	//文库实例
	public static LibrarylistDBUtil getInstance(Context context){
		if (service == null)
		{
			service = new LibrarylistDBUtil(context);
		}
		return service;
	}
	//判断数据库里面是否存在该条目
	
	public boolean isExist(String LibraryID){
		boolean result=false;
		if (LibraryID == null) {
			return result;
		}
		StringBuffer sql = new StringBuffer();
		
		sql.append("select ifnull(count(SysID),0) as countNum from "+TABLE_NAME+" where  LibraryID = ?"); 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{LibraryID});
        if (cursor.moveToFirst()) {
        	int countNum=cursor.getInt(cursor.getColumnIndex("countNum"));
        	cursor.close();
        	result=countNum >0;
        }else
        {
        	cursor.close();
        }
		return result;
	}
	
	public int insert(XmlLibraryList list){
		try{
			ContentValues values = new ContentValues();
			values.put("LibraryID", list.LibraryID);
			values.put("Title", list.Title);
			values.put("Context", list.Context);
	
			SQLiteDatabase db = getWritableDatabase();
			db.insert(TABLE_NAME, null, values);
			
			//取出刚刚插入的主键
			Cursor cursor = db.rawQuery("select last_insert_rowid() from Forumlibrary", null);
			
			// id stays 0 when no row comes back, and the catch block also returns 0, so update
			// treats any result above 0 as success.
			int id = 0;
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			
			db.close();
			return id;
		}catch(Exception e){
			CommFunClass.ShowErrorInfo(e.getMessage());
			return 0;
		}
	}
	
	public boolean update(XmlLibraryList list){
		if (isExist(list.LibraryID)){
			ContentValues values = new ContentValues();
			values.put("Title", list.Title);
			values.put("Context", list.Context);
			
			SQLiteDatabase db = getWritableDatabase();
			db.update(TABLE_NAME, values, "LibraryID = ?", new String[]{list.LibraryID});
			db.close();
			return true;
		}else{
			// The insert path counts as successful only when it returns a positive row ID.
			return (insert(list) > 0);
		}
	}
	
	//删除
	public void delete(String sysid){
		try{
			// Deletes by SysID, the row ID, not by LibraryID. Exceptions are swallowed.
			getWritableDatabase().execSQL("delete from Forumlibrary where SysID = ?", new Object[]{sysid});
			getWritableDatabase().close();
		}catch(Exception e){
			
		}
	}
	public void deleteAll(){
		try{
			getWritableDatabase().execSQL("delete from Forumlibrary");
			getWritableDatabase().close();
		}catch(Exception e){
			
		}
	}
	
	//文库详细内容
	public String getContext(String LibraryID){
		// This empty string is returned unchanged when no row matches or the query throws.
		String Context="";
		
		StringBuffer sql = new StringBuffer();
		sql.append("select * from Forumlibrary where LibraryID = ? ");
		try {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.rawQuery(sql.toString(), new String[]{LibraryID});
			if (cursor.moveToFirst()) {
				Context = cursor.getString(cursor.getColumnIndex("Context"));
				
			}
			cursor.close();
		} catch (Exception e) {
			
		}
		return Context;
	}
	
	public XmlLibraryList getid(String LibraryID){
		XmlLibraryList list = new XmlLibraryList();
		
		StringBuffer sql = new StringBuffer();
		sql.append("select * from Forumlibrary where LibraryID = ? ");
		try {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.rawQuery(sql.toString(), new String[]{LibraryID});
			if (cursor.moveToFirst()) {
				list.SysID = cursor.getString(cursor.getColumnIndex("SysID"));
				list.LibraryID = cursor.getString(cursor.getColumnIndex("LibraryID"));
				list.Title = cursor.getString(cursor.getColumnIndex("Title"));
				list.Context = cursor.getString(cursor.getColumnIndex("Context"));
				
			}
			cursor.close();
		} catch (Exception e) {
			
		}
		return list;
	}
	
	//获取文库列表
	public List<XmlLibraryList> getlist(){
		List<XmlLibraryList> list = new ArrayList<XmlLibraryList>();
		StringBuffer sql = new StringBuffer();
		// LibraryID has INTEGER affinity, so numeric strings are stored as numbers and sort
		// numerically; for example, 2 comes before 10.
		sql.append("select * from Forumlibrary order by LibraryID asc");
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
		if (cursor.moveToFirst()) {
			do{
				XmlLibraryList listNew = new XmlLibraryList();
				listNew.SysID = cursor.getString(cursor.getColumnIndex("SysID"));
				listNew.LibraryID = cursor.getString(cursor.getColumnIndex("LibraryID"));
				listNew.Title = cursor.getString(cursor.getColumnIndex("Title"));
				listNew.Context = cursor.getString(cursor.getColumnIndex("Context"));
				
				list.add(listNew);
			}while (cursor.moveToNext());
		}
		// Unlike the lookups above, this method has no try block, so a query error reaches the
		// caller.
		cursor.close();
		return list;
	}
}
