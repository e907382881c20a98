/*
 * Defines the local SQLite schema used by the table helpers in this package: five tables for forum
 * recordings, library articles, sound names, practice items and tests. onCreate runs the base
 * class setup first and then builds every table. onUpgrade drops all five tables and rebuilds
 * them, so any version change empties the local store. createDatabase and dropDatabase call the
 * per-table helpers in the same order, and each helper runs one statement through execSQL.
 */
package data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;

public class DBUtil extends BaseDBUtil {

	public DBUtil(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		
		// Runs after the base class onCreate, so the base setup is done before the tables are
		// added.
		createDatabase(db);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Dropping must come before creating because the CREATE statements have no IF NOT EXISTS
		// and would throw on a table that is still there. The drops use IF EXISTS, so a table
		// missing from the old version does not stop the upgrade. Every stored row is lost
		// whatever oldVersion and newVersion are.
		dropDatabase(db);
		createDatabase(db);

	}
	
	/**
	 * Each table name here must match the TABLE_NAME or literal used by its helper class, for
	 * example ForumDetailNew for ForumDetailDBUtil.
	 */
	private void createDatabase(SQLiteDatabase db){
		createTable_ForumDetail(db);
		createTable_Forumlibrary(db);
		createTable_MuiscList(db);
		createTable_PracticeList(db);
		createTable_TestList(db);
	
	}

	private void dropDatabase(SQLiteDatabase db){
		dropTable_ForumDetail(db);
		dropTable_Forumlibrary(db);
		dropTable_MuiscList(db);
		dropTable_PracticeList(db);
		dropTable_TestList(db);
		
	}
	
	
	private void createTable_MuiscList(SQLiteDatabase db){
       StringBuffer sql = new StringBuffer();
		
		// Unlike the other tables, SysID here is a plain INTEGER with no primary key, so SQLite
		// neither fills it in nor prevents duplicates; MuisclistDBUtil supplies the value and
		// checks for existing rows itself.
		sql.append("CREATE TABLE  Muisclist ")
				.append("(SysID INTEGER,")
				.append("MuiscName TEXT")
				
				.append(")");
		
		db.execSQL(sql.toString());
	}
	
	private void dropTable_MuiscList(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		sql.append("DROP TABLE IF EXISTS  Muisclist");
		
		db.execSQL(sql.toString());
	}
	
	private void dropTable_PracticeList(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		sql.append("DROP TABLE IF EXISTS  Practicelist");
		
		db.execSQL(sql.toString());
	}
	
	private void createTable_PracticeList(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		
		// SysID INTEGER PRIMARY KEY makes it an alias of the SQLite rowid, so an insert that
		// leaves it out gets the next row number automatically.
		sql.append("CREATE TABLE  Practicelist ")
				.append("(SysID INTEGER PRIMARY KEY,")
				.append("StudyID INTEGER,")
				.append("Title TEXT,")
				.append("Context TEXT,")
				.append("MuiscID INTEGER,")
				.append("MuiscName TEXT,")
				.append("SpeedValue INTEGER,")
				.append("ReadType INTEGER,")
				.append("AnchorList TEXT,")
				.append("MyRead INTEGER")
				.append(")");
		
		db.execSQL(sql.toString());
	}

	private void dropTable_TestList(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		sql.append("DROP TABLE IF EXISTS  Testlist");
		
		db.execSQL(sql.toString());
	}

	private void createTable_TestList(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		
		sql.append("CREATE TABLE  Testlist ")
				.append("(SysID INTEGER PRIMARY KEY,")
				.append("TestID INTEGER,")
				.append("Title TEXT,")
				.append("Context TEXT,")
				.append("ToUrl TEXT,")
				.append("TestType INTEGER")
				.append(")");
		
		db.execSQL(sql.toString());
	}
	
	private void dropTable_Forumlibrary(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		sql.append("DROP TABLE IF EXISTS  Forumlibrary");
		
		db.execSQL(sql.toString());
	}
	
	private void createTable_Forumlibrary(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		
		sql.append("CREATE TABLE Forumlibrary ")
				.append("(SysID INTEGER PRIMARY KEY,")
				.append("LibraryID INTEGER,")
				.append("Title TEXT,")
				.append("Context TEXT")
				
				.append(")");
		
		db.execSQL(sql.toString());
	}
	
	//录音社团详细
	private void createTable_ForumDetail(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		
		// These column names must match the keys put into ContentValues and read back by name in
		// ForumDetailDBUtil; a name spelled differently there would not reach this column.
		sql.append("CREATE TABLE  ForumDetailNew ")
				.append("(SysID INTEGER PRIMARY KEY,")
				.append("ForumID INTEGER,")
				.append("SoundID TEXT,")
				.append("SoundFile TEXT,")
				
				.append("SoundTime TEXT,")
				.append("SoundTitle TEXT,")
				.append("MContext TEXT,")
				.append("PrizeSum INTEGER,")
	
				.append("UserRank TEXT,")
				.append("Sex TEXT,")
				.append("Creater TEXT,")
				.append("CreateID TEXT,")
				.append("ShowCreate TEXT,")
				.append("CreateTime TEXT,")
				.append("ReadNum INTEGER,")
				.append("CommNum INTEGER,")
				.append("PraiseNum INTEGER,")
				.append("Remark TEXT")
				.append(")");
		
		db.execSQL(sql.toString());
	}
	

	
	private void dropTable_ForumDetail(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		sql.append("DROP TABLE IF EXISTS  ForumDetailNew");
		
		db.execSQL(sql.toString());
	}

	
}
