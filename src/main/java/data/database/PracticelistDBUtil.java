/*
 * Reads and writes rows of the Practicelist SQLite table, mapping each row to and from an
 * XmlPracticeList whose string fields share the column names. One shared instance comes from
 * getInstance. update uses isExist to choose between changing an existing row by SysID and falling
 * back to insert, which returns the new row id. updateDB instead rewrites Title and Context of
 * every row with a given StudyID. getlist returns all rows with the highest SysID first, and getid
 * returns one row or an entity with every field null.
 */
package data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commutils.CommFunClass;

import data.entity.XmlPracticeList;

import java.util.ArrayList;
import java.util.List;

public class PracticelistDBUtil extends BaseDBUtil {
    /**
     * Shared instance, created on the first getInstance call; later calls return it and ignore
     * their Context argument.
     */
    private static PracticelistDBUtil service = null;
    private static final String TABLE_NAME = "Practicelist";

    public PracticelistDBUtil(Context context) {
        super(context);
    }

    public static PracticelistDBUtil getInstance(Context context) {
        if (service == null) {
            service = new PracticelistDBUtil(context);
        }
        return service;
    }

    /**
     * 判断是否存在
     */
    public boolean isExist(String SysID) {
        // count() always yields exactly one row, so moveToFirst normally succeeds and num is 0
        // when no row has this SysID; with two matching rows num is 2, which still returns true.
        String sql = "select ifnull(count(SysID),0) as countNum from Practicelist where  SysID = ?";
        SQLiteDatabase db = getReadableDatabase();
        // String.valueOf turns a null SysID into the text "null" rather than passing a null bind
        // argument.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(SysID)});
        if (cursor.moveToFirst()) {
            int num = cursor.getInt(cursor.getColumnIndex("countNum"));
            cursor.close();
            return num > 0;
        }
        cursor.close();
        return false;
    }

    /**
     * 插入
     */
    public int insert(XmlPracticeList Pf_entity) {
        // Stays 0 when the insert or the id lookup throws; update treats a result of 0 or less as
        // failure.
        int sysID = 0;
        try {
            // 填充值
            ContentValues values = new ContentValues();
            // SysID is not put; the id of the new row is read back below instead.
            values.put("StudyID", Pf_entity.StudyID);
            values.put("Title", Pf_entity.Title);
            values.put("Context", Pf_entity.Context);
            values.put("MuiscID", Pf_entity.MuiscID);
            values.put("MuiscName", Pf_entity.MuiscName);
            values.put("SpeedValue", Pf_entity.SpeedValue);
            values.put("ReadType", Pf_entity.ReadType);
            values.put("AnchorList", Pf_entity.AnchorList);

            // 插入
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_NAME, null, values);

            // sysID
            String sql = "select last_insert_rowid() from Practicelist";
            Cursor cursor_id = db.rawQuery(sql, null);
            if (cursor_id.moveToFirst()) {
                sysID = cursor_id.getInt(0);
            }
            db.close();
        } catch (Exception e) {
            // The error is shown and then swallowed, so the caller only sees a result of 0.
            CommFunClass.ShowErrorInfo(e.getMessage());
        }
        return sysID;
    }

    /**
     * 更新数据
     */
    public boolean update(XmlPracticeList Pf_entity) {
        // Only the reading settings are written: the setting screens send no Title or Context.
        if (isExist(Pf_entity.SysID)) {
            // 填充值
            ContentValues values = new ContentValues();
            // Only these five columns change on an existing row; its StudyID, Title and Context
            // keep their stored values.
            values.put("MuiscID", Pf_entity.MuiscID);
            values.put("MuiscName", Pf_entity.MuiscName);
            values.put("SpeedValue", Pf_entity.SpeedValue);
            values.put("ReadType", Pf_entity.ReadType);
            values.put("AnchorList", Pf_entity.AnchorList);

            // 更新
            SQLiteDatabase db = getWritableDatabase();
            // The row is matched by SysID, and true is returned whether or not the update changed
            // anything.
            db.update(TABLE_NAME, values, "SysID = ?", new String[]{Pf_entity.SysID});
            db.close();

            return true;
        } else {
            // An unknown SysID leads to a full insert of every field except SysID, so the stored
            // row gets a new id rather than the one passed in.
            return this.insert(Pf_entity) > 0;
        }
    }


    /**
     * Writes only Title and Context, to every row that shares this StudyID, with no existence
     * check; an unknown StudyID changes no rows.
     */
    public void updateDB(XmlPracticeList Pf_entity) {
        // 填充值
        ContentValues values = new ContentValues();
        values.put("Title", Pf_entity.Title);
        values.put("Context", Pf_entity.Context);
        // 更新
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE_NAME, values, "StudyID = ?", new String[]{Pf_entity.StudyID});
        db.close();

    }


    /**
     * Removes the row with this SysID; any exception is swallowed, so a missing row and a database
     * error both return quietly.
     */
    public void delete(String SysId) {//删除播放陈列


        try {
            SQLiteDatabase db = getWritableDatabase();

            db.execSQL("delete from Practicelist where SysID = ?", new Object[]{SysId});

            db.close();

        } catch (Exception e) {

        }

    }


    /**
     * Builds a new list on each call; an empty table gives an empty list, not null.
     */
    public List<XmlPracticeList> getlist() {

        List<XmlPracticeList> XmlPracticeList_list = new ArrayList<XmlPracticeList>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from Practicelist order by SysID desc", new String[]{});

        // moveToFirst is false on an empty result, so the do-while body runs only when there is at
        // least one row.
        if (cursor.moveToFirst()) {
            do {
                XmlPracticeList Pf_entity = new XmlPracticeList();
                Pf_entity.SysID = cursor.getString(cursor.getColumnIndex("SysID"));//id号
                Pf_entity.StudyID = cursor.getString(cursor.getColumnIndex("StudyID"));//陈列id号
                Pf_entity.Title = cursor.getString(cursor.getColumnIndex("Title"));//标题
                Pf_entity.Context = cursor.getString(cursor.getColumnIndex("Context"));//内容
                Pf_entity.MuiscID = cursor.getString(cursor.getColumnIndex("MuiscID"));//背景音乐id
                Pf_entity.MuiscName = cursor.getString(cursor.getColumnIndex("MuiscName"));//名称
                Pf_entity.SpeedValue = cursor.getString(cursor.getColumnIndex("SpeedValue"));//阅读速度
                Pf_entity.ReadType = cursor.getString(cursor.getColumnIndex("ReadType"));//阅读方式
                Pf_entity.AnchorList = cursor.getString(cursor.getColumnIndex("AnchorList"));//热词列表
                XmlPracticeList_list.add(Pf_entity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return XmlPracticeList_list;
    }

    /**
     * Always returns a new entity; when no row matches or the query throws, every field stays
     * null, so callers can detect a miss by a null SysID.
     */
    public XmlPracticeList getid(String sysid) {

        XmlPracticeList entity = new XmlPracticeList();
        try {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from Practicelist where SysID = ? ", new String[]{sysid});

            if (cursor.moveToFirst()) {

                entity.SysID = cursor.getString(cursor.getColumnIndex("SysID"));//id号
                entity.StudyID = cursor.getString(cursor.getColumnIndex("StudyID"));//陈列id号
                entity.Title = cursor.getString(cursor.getColumnIndex("Title"));//标题
                entity.Context = cursor.getString(cursor.getColumnIndex("Context"));//内容
                entity.MuiscID = cursor.getString(cursor.getColumnIndex("MuiscID"));//背景音乐id
                entity.MuiscName = cursor.getString(cursor.getColumnIndex("MuiscName"));//名称
                entity.SpeedValue = cursor.getString(cursor.getColumnIndex("SpeedValue"));//阅读速度
                entity.ReadType = cursor.getString(cursor.getColumnIndex("ReadType"));//阅读方式
                entity.AnchorList = cursor.getString(cursor.getColumnIndex("AnchorList"));//热词列表
            }
            cursor.close();
        } catch (Exception e) {
        }

        return entity;
    }

}
