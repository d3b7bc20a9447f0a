/*
 * Stores remembered login accounts in the users table, one row per name. insert falls back to
 * update when the name already exists, rename moves a row to a new name, and getAllUsers turns
 * every row into a SimapleUser. Each write method gets the database from the shared helper and
 * closes it before returning.
 */
package cn.com.zalrifen.decoration.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.zalrifen.decoration.domain.SimapleUser;

import java.util.ArrayList;

/**管理登陆用户的表**/
public class SaveAllLoginUserInfoDao {
	
	private SaveAllLoginUserInfoDB db;
	
	public SaveAllLoginUserInfoDao(Context context) {
		db = new SaveAllLoginUserInfoDB(context);
	}
	
	public void insert(String name,String password,String userName,String headLocation){
		SQLiteDatabase database = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("userName", userName);
		values.put("headLocation", headLocation);
		values.put("password", password);
		boolean b = false;
		// insert returns -1 when the row is rejected, for example when the name already exists as
		// primary key.
		long insert = database.insert("users", null, values);
		//如果插入的数据不成功，则更新此数据
		if(insert==-1) {
			update(name, password, userName, headLocation);
		}
		// update closes the database it gets from the same helper, so on that path this check
		// keeps insert from closing it a second time.
		if(database.isOpen()) b = true;
		if(b) database.close();
	}
	
	public void update(String name,String password,String userName,String headLocation){
		SQLiteDatabase database = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("headLocation", headLocation);
		values.put("userName", userName);
		values.put("password", password);
		String whereClause = "name=?";
		String[] whereArgs = {name};
		database.update("users", values, whereClause, whereArgs);
		database.close();
	
	}
	
	/**改名后把记录移到新名字下**/
	public void rename(String name,String newName){
		SQLiteDatabase database = db.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", newName);
		// Only rows whose name equals the old name change; if none match, nothing is written.
		database.update("users", values, "name=?", new String[]{name});
		database.close();
	}
	
	public ArrayList<SimapleUser> getAllUsers(){
		SQLiteDatabase database = db.getReadableDatabase();
		Cursor cursor = database.query("users", null, null, null, null, null, null);
		ArrayList<SimapleUser> arrayList = new ArrayList<SimapleUser>();
		// Columns are read by position 0 to 3, matching the order in the create statement; an
		// empty table gives an empty list.
		while (cursor.moveToNext()) {
			SimapleUser su = new SimapleUser();
			su.setName(cursor.getString(0));
			su.setPassword(cursor.getString(1));
			su.setUserName(cursor.getString(2));
			su.setHeadLocation(cursor.getString(3));
			arrayList.add(su);
		}
		return arrayList;
	} 

}
