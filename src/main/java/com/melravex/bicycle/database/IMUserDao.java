/*
 * Stores chat user profiles in im_user, keyed by the integer userId, converting IMUser objects
 * with ContentMapper. Each method gets the database from its own helper, and insert and update
 * report exceptions to CrashReporter and return -1 instead of throwing.
 */
package com.melravex.bicycle.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melravex.bicycle.entity.chat.IMUser;
import com.melravex.bicycle.util.CrashReporter;

public class IMUserDao {
	private BicycleDbHelper dbHelper;
	private String tableName;
	
	public IMUserDao(Context ctx) {
		tableName = "im_user";
		dbHelper = new BicycleDbHelper(ctx);
	}
	
	public long insert(IMUser obj) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long n = -1;
		try{
			ContentValues cv = ContentMapper.toContentValues(obj);
			// Because userId is the primary key, inserting a userId that is already stored fails
			// and leaves n at -1.
			n = db.insert(tableName, null, cv);
		}catch(Exception e){
			CrashReporter.reportException(e);
		}finally{
			db.close();
		}
		return n;
	}
	
	/**
	 * @return the number of rows affected
	 */
	public int update(IMUser obj) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int n = -1;
		try{
			n = db.update(tableName, ContentMapper.toContentValues(obj), "userId=?", new String[]{ String.valueOf(obj.getUserId()) });
		}catch(Exception e){
			CrashReporter.reportException(e);
		}finally{
			db.close();
		}
		return n;
	}
	
	public int delete(int userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The int id is written into the where text itself, so 42 gives "userId=42", and no
		// arguments are bound.
		int n = db.delete(tableName, "userId=" + userId, null);
		db.close();
		return n;
	}
	
	public boolean existsByUserId(int userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean e = false;
		Cursor c = db.query(tableName, null, 
				"userId=" + userId, null, null, null, null);
		// True as soon as the first row is found; the cursor is read only one step.
		if (c != null && c.moveToNext())
			e = true;
		if (c != null)
			c.close();
		if (e)
			db.close();
		return e;
	}
	
	public IMUser findByUserId(int userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		IMUser obj = null;
		Cursor c = db.query(tableName, null, 
				"userId=" + userId, null, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				try {
					// The primary key allows at most one match, so this runs at most once and a
					// null result means the user is not stored.
					obj = ContentMapper.fromCursor(IMUser.class, c);
				} catch (Exception e) {
					CrashReporter.reportException(e);
				}
			}
			c.close();
		}
		db.close();
		return obj;
	}
	
}
