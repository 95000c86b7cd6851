/*
 * Creates the single applist table, whose rows hold a package name, a label, a sequence, a row and
 * column position, and a text value. SQLiteOpenHelper calls onCreate when the database file is new
 * and calls onUpgrade when the version passed in is higher than the stored one.
 */
package cn.com.tortevan.ott.launcher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	// 数据库名
	public static final String DATABASE_NAME = "tui_launcher.db";
	// 表名
	public static final String TABLE_NAME = "applist";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PKGNAME = "pkgname";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SEQUENCE = "sequence";
	public static final String COLUMN_ROW = "row";
	public static final String COLUMN_COLUMN = "column";
	public static final String COLUMN_VALUE = "value";
	// 数据库版本
	public static final int DATABASE_VERSION = 1;
	// 创建表
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
			+ " (" + COLUMN_ID + " INTEGER" + " PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_PKGNAME + " TEXT," + COLUMN_NAME + " TEXT,"
			+ COLUMN_SEQUENCE + " INTEGER," + COLUMN_ROW + " INTEGER,"
			+ COLUMN_COLUMN + " INTEGER," + COLUMN_VALUE + " TEXT) ;";

	// 删除表
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS "
			+ TABLE_NAME + ";";

	// 清除表格
	public static final String DELETE_TABLE_SQL = "DELETE FROM " + TABLE_NAME
			+ ";";

	// 构造器
	public DataBaseHelper(Context context) {
		// The database file is named by TABLE_NAME here, so this constructor opens a file called
		// applist.
		super(context, TABLE_NAME, null, DATABASE_VERSION);
	}

	// 当数据库版本变更后，建议建立一个新的构造器，对表进行修改
	public DataBaseHelper(Context context, String name, int version) {
		// Passing a version above the stored one triggers onUpgrade, which clears every saved row.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file holds no database yet, so later schema changes need a version
		// bump.
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 将原表格删除
		// Any upgrade drops the table and every saved row, then recreates it empty.
		db.execSQL(DROP_TABLE_SQL);
		// 创建新表
		onCreate(db);
	}

}
