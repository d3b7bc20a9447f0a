/*
 * Opens the "AllLogin.db" SQLite file at schema version 1 and, when the file is first created,
 * makes the users table that SaveAllLoginUserInfoDao reads and writes.
 */
package cn.com.zalrifen.decoration.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**登陆记录的数据库**/
public class SaveAllLoginUserInfoDB extends SQLiteOpenHelper {
	
	public SaveAllLoginUserInfoDB(Context context) {
		super(context, "AllLogin.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, so a second row with the same name is rejected; getAllUsers
		// reads the columns by position in the order given here.
		String sql = "create table users (name varchar(50) primary key,password varchar(50),userName varchar(100),headlocation varchar(100))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
