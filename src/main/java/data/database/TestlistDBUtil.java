/*
 * Caches test items in the Testlist table, keyed by the pair TestID and TestType. update is the
 * usual entry point: it calls isExist, then either changes the row in place or falls back to
 * insert. getid reads one row back into an XmlTestList. All callers share one lazily created
 * instance that holds the first Context passed in.
 */
package data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;

import data.entity.XmlTestList;

/**
 * 测试题目缓存（Testlist 表），按题目ID（TestID，即实体的 SysID）和类型（TestType）查找。
 */
public class TestlistDBUtil extends BaseDBUtil {
	private static final String TABLE_NAME="Testlist";
	
	public TestlistDBUtil(Context context) {
		super(context);
	}
	
	private static TestlistDBUtil service = null;
	//测试实例
	public static TestlistDBUtil getInstance(Context context){
		if (service == null)
		{
			service = new TestlistDBUtil(context);
		}
		return service;
	}
	
	//判断数据库里面是否存在该题目
	public boolean isExist(String TestID,String TestType){
		// Null arguments return false without running a query. The count of matching rows is read
		// from the countNum column, and any value above zero means present, so duplicate rows also
		// count as present.
		boolean result=false;
		if (TestID == null || TestType == null) {
			return result;
		}
		StringBuffer sql = new StringBuffer();
		
		sql.append("select ifnull(count(SysID),0) as countNum from "+TABLE_NAME+" where  TestID = ? and TestType = ?"); 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{TestID,TestType});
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
	
	//插入，返回本地SysID，失败返回0
	public int insert(XmlTestList list){
		try{
			ContentValues values = new ContentValues();
			// The entity's SysID is stored in the TestID column; the table's own SysID is the
			// local key that this method returns.
			values.put("TestID", list.SysID);
			values.put("TestType", list.TestType);
			values.put("Title", list.Title);
			values.put("Context", list.Context);
			values.put("ToUrl", list.ToUrl);
	
			SQLiteDatabase db = getWritableDatabase();
			db.insert(TABLE_NAME, null, values);
			
			//取出刚刚插入的主键
			Cursor cursor = db.rawQuery("select last_insert_rowid() from Testlist", null);
			
			int id = 0;
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
			
			db.close();
			return id;
		}catch(Exception e){
			CommFunClass.ShowErrorInfo(e.getMessage());
			return 0;
		}
	}
	
	//已存在则更新内容，否则插入
	public boolean update(XmlTestList list){
		if (isExist(list.SysID,list.TestType)){
			ContentValues values = new ContentValues();
			values.put("Title", list.Title);
			values.put("Context", list.Context);
			values.put("ToUrl", list.ToUrl);
			
			SQLiteDatabase db = getWritableDatabase();
			// Only Title, Context and ToUrl change; the key columns stay the same. The method
			// returns true once the update has run, without checking how many rows changed.
			db.update(TABLE_NAME, values, "TestID = ? and TestType = ?", new String[]{list.SysID,list.TestType});
			db.close();
			return true;
		}else{
			return (insert(list) > 0);
		}
	}
	
	//题目详细内容
	public XmlTestList getid(String TestID,String TestType){
		// When no row matches, or the query throws, the caller gets an XmlTestList whose fields
		// are all null. The method never returns null itself.
		XmlTestList list = new XmlTestList();
		
		StringBuffer sql = new StringBuffer();
		sql.append("select * from Testlist where TestID = ? and TestType = ? ");
		try {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.rawQuery(sql.toString(), new String[]{TestID,TestType});
			if (cursor.moveToFirst()) {
				list.SysID = cursor.getString(cursor.getColumnIndex("TestID"));
				list.TestType = cursor.getString(cursor.getColumnIndex("TestType"));
				list.Title = cursor.getString(cursor.getColumnIndex("Title"));
				list.Context = cursor.getString(cursor.getColumnIndex("Context"));
				list.ToUrl = cursor.getString(cursor.getColumnIndex("ToUrl"));
			}
			cursor.close();
		} catch (Exception e) {
			
		}
		return list;
	}
}
