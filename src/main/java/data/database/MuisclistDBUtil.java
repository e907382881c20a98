/*
 * Keeps sound names in the Muisclist table, keyed by a SysID the caller supplies because the
 * column is not a primary key. getInstance returns one shared helper, built on first use. update
 * calls isExist on SysID, then renames the matching rows or inserts a new one. getlist returns all
 * rows ordered by SysID.
 */
package data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;

import data.entity.XmlMuiscList;

import java.util.ArrayList;
import java.util.List;

//声音名称库
public class MuisclistDBUtil extends BaseDBUtil {
	private static final String TABLE_NAME="Muisclist";
	
	public MuisclistDBUtil(Context context) {
		super(context);
	}
	
	private static MuisclistDBUtil service = null;
	//音频实例
	public static MuisclistDBUtil getInstance(Context context){
		if (service == null)
		{
			service = new MuisclistDBUtil(context);
		}
		return service;
	}
	//判断数据库里面是否存在该音频
	
	public boolean isExist(String SysID){
		// A null SysID returns false, so update then takes the insert path for that record.
		boolean result=false;
		if (SysID == null) {
			return result;
		}
		StringBuffer sql = new StringBuffer();
		
		sql.append("select ifnull(count(SysID),0) as countNum from "+TABLE_NAME+" where  SysID = ?"); 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{SysID});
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
	
	public boolean insert(XmlMuiscList list){
		try{
			ContentValues values = new ContentValues();
			// SysID comes from the caller, and nothing here stops a second row with the same
			// value; update avoids duplicates by calling isExist first.
			values.put("SysID", list.SysID);
			values.put("MuiscName", list.MuiscName);
			SQLiteDatabase db = getWritableDatabase();
			db.insert(TABLE_NAME, null, values);
			db.close();
			return true;
		}catch(Exception e){
			CommFunClass.ShowErrorInfo(e.getMessage());
			return false;
		}
	}
	
	public boolean update(XmlMuiscList list){
		if (isExist(list.SysID)){
			ContentValues values = new ContentValues();
			values.put("MuiscName", list.MuiscName);
			SQLiteDatabase db = getWritableDatabase();
			db.update(TABLE_NAME, values, "SysID = ?", new String[]{list.SysID});
			db.close();
			return true;
		}else{
			return insert(list);
		}
	}
	
	//获取音频名称列表
	public List<XmlMuiscList> getlist(){
		List<XmlMuiscList> list = new ArrayList<XmlMuiscList>();
		StringBuffer sql = new StringBuffer();
		// SysID has INTEGER affinity, so numeric SysID values sort as numbers; for example, 2
		// comes before 10.
		sql.append("select * from Muisclist order by SysID asc");
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.rawQuery(sql.toString(), new String[]{});
		if (cursor.moveToFirst()) {
			do{
				XmlMuiscList listNew = new XmlMuiscList();
				listNew.SysID = cursor.getString(cursor.getColumnIndex("SysID"));
				listNew.MuiscName = cursor.getString(cursor.getColumnIndex("MuiscName"));
				list.add(listNew);
			}while (cursor.moveToNext());
		}
		// This method has no try block, so a failed query throws to the caller.
		cursor.close();
		return list;
	}
}
