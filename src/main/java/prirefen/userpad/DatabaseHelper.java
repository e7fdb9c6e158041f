/*
 * Stores title/text string pairs in one SQLite table and offers single-row insert, update, count
 * and lookup by title. Each public method opens the database through the helper, runs one
 * parameterised statement, then closes the database before returning, so no connection is held
 * between calls. The table has no key, so titles can repeat: insertSingle always adds a row, and
 * getCount tells a caller how many rows carry a title before it picks insert or update.
 */
package prirefen.userpad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "androidDatabase.db";// 数据库名称
	private static final int DATABASE_VERSION = 1; // 数据库版本
 
	private static final String TABLE_NAME = "window_data"; // 表名

	// The index (key) column name for use in where clauses.
	private static final String TITLE="title";

	// The name and column index of each column in your database.
	// These should be descriptive.
	// window_data表中的字段
	private static final String BODY="data";


	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, so the table is
	 * created once per install; both columns reject null.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 执行建表语句
		String createDB = "CREATE TABLE " + TABLE_NAME + " ("+TITLE+" text not null, "+BODY+" text not null );";
		Log.i("dbhelper:createDB=", createDB);
		db.execSQL(createDB);
	}
	
	public void insertSingle(String title,String value){
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase(); 
		String sql="insert into "+TABLE_NAME+" ("+TITLE+", "+BODY+") values(?, ?);";
		// String.valueOf turns a null argument into the text "null", so null input is stored as
		// that string instead of failing the not null constraint.
		sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(title), String.valueOf(value)});
		sqLiteDatabase.close();
	}
	
	public void updateSingle(String title,String value){
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase(); 
		String sql="update "+TABLE_NAME+ "  set "+ BODY+ " = ? where "+TITLE
					+ " = ?;";
		// Changes every row with that title; with no match it changes nothing and reports no
		// error.
		sqLiteDatabase.execSQL(sql, new Object[]{String.valueOf(value), String.valueOf(title)});
		sqLiteDatabase.close();
	}
	
	public String querySingle(String title) throws Exception{
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase(); 
		Cursor cursor=sqLiteDatabase.rawQuery("select "+ BODY+" from "+TABLE_NAME+" where " + TITLE + " = ?;",
				new String[]{String.valueOf(title)});
		// An unknown title closes the cursor and database, then throws a plain Exception; with
		// duplicate titles only the first row's value is returned.
		if (cursor.getCount()<=0) {
			cursor.close();
			sqLiteDatabase.close();
			throw  new Exception();
			
		}
		cursor.moveToFirst();
		
		String value=cursor.getString(0);
		cursor.close();
		sqLiteDatabase.close();
		return value;
				
	}
	
	public int getCount(String title){
		SQLiteDatabase sqLiteDatabase = this.getReadableDatabase(); 
		Cursor cursor=sqLiteDatabase.rawQuery("select "+ BODY+" from "+TABLE_NAME+" where " + TITLE + " = ?;",
				new String[]{String.valueOf(title)});
		
		int count=cursor.getCount();
		cursor.close();
		sqLiteDatabase.close();
		return count;
				
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 数据库版本更新时执行该函数
	}
	
	
}
