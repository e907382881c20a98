/*
 * Reads and writes forum recording rows in the ForumDetailNew table, looking them up by ForumID
 * rather than by the SysID that SQLite assigns. Callers usually get the shared instance from
 * getInstance, which is created on first use with the first Context passed. update works as an
 * upsert: it calls isExist and then either rewrites every column except ForumID or falls through
 * to insert. addForumRead writes a ReadNum value supplied by the caller, while the praise methods
 * change PraiseNum inside SQL. getList and get copy every column into XmlForumList objects as
 * strings.
 */
package data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;

import data.entity.XmlForumList;

import java.util.ArrayList;
import java.util.List;

public class ForumDetailDBUtil extends BaseDBUtil {
	private static final String TABLE_NAME="ForumDetailNew";
	
	public ForumDetailDBUtil(Context context) {
		super(context);
	}
	
	/**
	 * Shared instance. Later calls that pass a different Context still get the object built with
	 * the first one.
	 */
	private static ForumDetailDBUtil service = null;
	//获得实例
	public static ForumDetailDBUtil getInstance(Context context){
		if (service == null)
		{
			service = new ForumDetailDBUtil(context);
		}
		return service;
	}
	
	
	//判断数据是否存在
	public boolean isExist(String forumID){
		boolean result=false;
		// A null ID counts as not stored, so update with a null ForumID goes straight to insert.
		if (forumID == null) {
			return result;
		}
		StringBuffer sql = new StringBuffer();
		
		// COUNT with a WHERE clause yields one row even when nothing matches, so countNum is 0 for
		// a missing ID and result is false. Any positive count, including several rows with the
		// same ForumID, gives true.
		sql.append("select ifnull(count(SysID),0) as countNum from "+TABLE_NAME+" where  ForumID = ?"); 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{forumID});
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
	
		
	//删除全部数据
	public void delete(){
		try{
			// Deletes every row, not just one forum. Any exception is swallowed, so the caller
			// cannot tell whether the delete happened.
			this.getWritableDatabase().execSQL("delete from ForumDetailNew");
			this.getWritableDatabase().close();
		}catch(Exception e){
			
		}
	}
	
	//增加Forum
		public boolean insert(XmlForumList forumList){
			try{
				// SysID is left out so SQLite assigns it. The method returns true whenever no
				// exception reaches the catch block.
				ContentValues values = new ContentValues();
				values.put("ForumID", forumList.ForumID);
				values.put("SoundID", forumList.SoundID);
				values.put("SoundFile", forumList.SoundFile);
				
				values.put("SoundTime", forumList.SoundTime);
				values.put("SoundTitle", forumList.SoundTitle);
				values.put("MContext", forumList.MContext);
				values.put("PrizeSum", forumList.PrizeSum);
				values.put("Creater", forumList.Creater);
				values.put("CreateID", forumList.CreateID);
	
				values.put("ShowCreate", forumList.ShowCreate);
				values.put("CreateTime", forumList.CreateTime);
				values.put("ReadNum", forumList.ReadNum);
				values.put("PraiseNum", forumList.PraiseNum);
				values.put("CommNum", forumList.CommNum);
				values.put("Sex", forumList.Sex);
				values.put("UserRank", forumList.UserRank);
				values.put("Remark", forumList.Remark);
				SQLiteDatabase db = getWritableDatabase();
				db.insert(TABLE_NAME, null, values);
				db.close();
				return true;
			}catch(Exception e){
				CommFunClass.ShowErrorInfo(e.getMessage());
				return false;
			}
		}
		
		public boolean update(XmlForumList forumList){
			// ForumID is not unique in the schema, so the update below changes every row that
			// shares this ForumID. When no row has it, the record is inserted instead and the call
			// returns insert's result.
			if (isExist(forumList.ForumID)){
				ContentValues values = new ContentValues();
				values.put("SoundID", forumList.SoundID);
				values.put("SoundFile", forumList.SoundFile);
				
				values.put("SoundTime", forumList.SoundTime);
				values.put("SoundTitle", forumList.SoundTitle);
				values.put("MContext", forumList.MContext);
				values.put("PrizeSum", forumList.PrizeSum);
				values.put("Creater", forumList.Creater);
				values.put("CreateID", forumList.CreateID);
	
				values.put("ShowCreate", forumList.ShowCreate);
				values.put("CreateTime", forumList.CreateTime);
				values.put("ReadNum", forumList.ReadNum);
				values.put("PraiseNum", forumList.PraiseNum);
				values.put("CommNum", forumList.CommNum);
				values.put("Sex", forumList.Sex);
				values.put("UserRank", forumList.UserRank);
				values.put("Remark", forumList.Remark);
				
				SQLiteDatabase db = getWritableDatabase();
				db.update(TABLE_NAME, values, "ForumID = ?", new String[]{forumList.ForumID});
				db.close();
				return true;
			}else{
				return insert(forumList);
			}
		}
		
	//录音阅读
	public boolean addForumRead(String forumID,String readNum){
		// Replaces ReadNum with the given value rather than adding to it; for example, passing
		// "12" stores 12 whatever was there before. Returns false and writes nothing when the
		// forum is not stored.
		if (isExist(forumID)){
		ContentValues values = new ContentValues();
		values.put("ReadNum", readNum);
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_NAME, values, "ForumID = ?", new String[]{forumID});
		db.close();
		return true;
		}else{
			return  false;
		}
	}
	
	//录音点赞
	public boolean addForumPraise(String forumID){
		if (isExist(forumID)){
			// The increment happens inside the UPDATE, so the count is never read into Java first.
			// Every row with this ForumID gains one.
			getWritableDatabase().execSQL("update ForumDetailNew set PraiseNum = PraiseNum + 1 where ForumID = ?", new Object[]{forumID});
			getWritableDatabase().close();
			return true;
		}else
		{
			return false;
		}
	}
	
	//取消录音点赞
	public boolean delForumPraise(String forumID){
		if (isExist(forumID)){
			// Works like addForumPraise but subtracts one from PraiseNum for each matching row.
			getWritableDatabase().execSQL("update ForumDetailNew set PraiseNum = PraiseNum - 1 where ForumID = ?", new Object[]{forumID});
			getWritableDatabase().close();
			return true;
		}else
		{
			return false;
		}
	}
		
		
	//获得列表
	public List<XmlForumList> getList(){
		List<XmlForumList> mlists = new ArrayList<XmlForumList>();
		
		try{
			// Returns at most eight rows, newest first by CreateTime. CreateTime is a TEXT column,
			// so rows are sorted by string comparison, which matches time order only when the
			// stored strings sort that way.
			String sqlstr ="select * from ForumDetailNew  order by CreateTime desc limit 0,8";
			SQLiteDatabase db = getReadableDatabase();
			
			Cursor cursor = db.rawQuery(sqlstr, new String[]{});
			if (cursor.moveToFirst()) {
				do{
					XmlForumList list = new XmlForumList();
					// Numeric columns are read with getString, which SQLite converts to text; for
					// example, a PraiseNum of 3 arrives as "3".
					list.SysID = cursor.getString(cursor.getColumnIndex("SysID"));
					list.ForumID = cursor.getString(cursor.getColumnIndex("ForumID"));
					list.SoundID = cursor.getString(cursor.getColumnIndex("SoundID"));
					list.SoundFile = cursor.getString(cursor.getColumnIndex("SoundFile"));
					list.SoundTime = cursor.getString(cursor.getColumnIndex("SoundTime"));
					list.SoundTitle = cursor.getString(cursor.getColumnIndex("SoundTitle"));
					list.MContext = cursor.getString(cursor.getColumnIndex("MContext"));
					list.PrizeSum = cursor.getString(cursor.getColumnIndex("PrizeSum"));
					list.Creater = cursor.getString(cursor.getColumnIndex("Creater"));
					list.CreateID = cursor.getString(cursor.getColumnIndex("CreateID"));
					list.ShowCreate = cursor.getString(cursor.getColumnIndex("ShowCreate"));
					
					list.CreateTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
					list.ReadNum = cursor.getString(cursor.getColumnIndex("ReadNum"));
					list.PraiseNum = cursor.getString(cursor.getColumnIndex("PraiseNum"));
					list.CommNum = cursor.getString(cursor.getColumnIndex("CommNum"));
					list.UserRank = cursor.getString(cursor.getColumnIndex("UserRank"));
					list.Sex = cursor.getString(cursor.getColumnIndex("Sex"));
					list.Remark = cursor.getString(cursor.getColumnIndex("Remark"));
					
					mlists.add(list);
				}while (cursor.moveToNext());
			}
			// An exception while reading is ignored, so the caller gets whatever rows were added
			// before it, which may be an empty list.
			cursor.close();
		}catch(Exception e){
			
		}
		return mlists;
	}
	
	//获得单条记录
	public XmlForumList get(String forumID){
			// When no row matches or the query fails, this blank object is returned as created
			// rather than null, so callers must check its fields to detect a miss.
			XmlForumList list = new XmlForumList();
			try{
				String sqlstr = "select * from ForumDetailNew where ForumID = ? ";
				SQLiteDatabase db = getWritableDatabase();
				
				Cursor cursor = db.rawQuery(sqlstr, new String[]{forumID});
				// If ForumID occurs more than once, only the first matching row is copied.
				if (cursor.moveToFirst()) {
					list.SysID = cursor.getString(cursor.getColumnIndex("SysID"));
					list.ForumID = cursor.getString(cursor.getColumnIndex("ForumID"));
					list.SoundID = cursor.getString(cursor.getColumnIndex("SoundID"));
					list.SoundFile = cursor.getString(cursor.getColumnIndex("SoundFile"));
					list.SoundTime = cursor.getString(cursor.getColumnIndex("SoundTime"));
					list.SoundTitle = cursor.getString(cursor.getColumnIndex("SoundTitle"));
					list.MContext = cursor.getString(cursor.getColumnIndex("MContext"));
					list.PrizeSum = cursor.getString(cursor.getColumnIndex("PrizeSum"));
					list.Creater = cursor.getString(cursor.getColumnIndex("Creater"));
					list.CreateID = cursor.getString(cursor.getColumnIndex("CreateID"));
					list.ShowCreate = cursor.getString(cursor.getColumnIndex("ShowCreate"));
					
					list.CreateTime = cursor.getString(cursor.getColumnIndex("CreateTime"));
					list.ReadNum = cursor.getString(cursor.getColumnIndex("ReadNum"));
					list.PraiseNum = cursor.getString(cursor.getColumnIndex("PraiseNum"));
					list.CommNum = cursor.getString(cursor.getColumnIndex("CommNum"));
					list.UserRank = cursor.getString(cursor.getColumnIndex("UserRank"));
					list.Sex = cursor.getString(cursor.getColumnIndex("Sex"));
					list.Remark = cursor.getString(cursor.getColumnIndex("Remark"));
					

				}
				cursor.close();
			}catch(Exception e)
			{
				
			}
			return list;
		}
}
