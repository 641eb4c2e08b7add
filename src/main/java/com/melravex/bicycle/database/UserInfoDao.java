/*
 * Keeps user profiles in user_info, mapping UserInfo objects through ContentMapper and matching
 * rows by the text userId column. Whole-object insert and update sit beside updateFields, which
 * writes only the columns named in a map. Each call gets the database from its own
 * BicycleDbHelper, and insert and update report exceptions to CrashReporter and return -1.
 */
package com.melravex.bicycle.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melravex.bicycle.entity.person.UserInfo;
import com.melravex.bicycle.util.CrashReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息存储
 *
 */
public class UserInfoDao {
	private BicycleDbHelper dbHelper;
	private String tableName;
	
	public UserInfoDao(Context ctx) {
		tableName = "user_info";
		dbHelper = new BicycleDbHelper(ctx);
	}
	
	/**
	 * 保存用户信息
	 * @return 行id，失败为-1
	 */
	public long insert(UserInfo obj) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long n = -1;
		try{
			ContentValues cv = ContentMapper.toContentValues(obj);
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
	public int update(UserInfo obj) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int n = -1;
		try{
			// userId is not unique in this table, so every row with this userId gets the same
			// values.
			n = db.update(tableName, ContentMapper.toContentValues(obj), "userId=?", new String[]{ String.valueOf(obj.getUserId()) });
		}catch(Exception e){
			CrashReporter.reportException(e);
		}finally{
			db.close();
		}
		return n;
	}
	
	/**
	 * Keys must be user_info column names; values for loginMode, gender, stature, weight and age
	 * are cast to Integer, so another type there throws ClassCastException, and every other value
	 * is stored as String.valueOf text, so a null becomes "null".
	 */
	public int updateFields(HashMap<String, Object> mFields, String userId) {
        ContentValues cv = new ContentValues();
        String name;
        Object val;
        for (Map.Entry<String, Object> entry : mFields.entrySet()) {
            name = (String) entry.getKey();
            val = entry.getValue();
            if(name.equals("loginMode") || name.equals("gender") || 
            		name.equals("stature") || name.equals("weight") || 
            		name.equals("age")) {
                cv.put(name, ((Integer) val).intValue());
            } else {
                cv.put(name, String.valueOf(val));
            }
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns how many rows changed, or 0 if no row has this userId; an empty map leaves cv
        // empty, which SQLiteDatabase.update rejects with an exception.
        int n = db.update(tableName, cv, "userId=?", new String[]{ String.valueOf(userId) });
        db.close();
        return n;
    }
	
	public int delete(String userId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// String.valueOf turns a null userId into the text "null", which is then matched
		// literally.
		int n = db.delete(tableName, "userId=?", new String[]{ String.valueOf(userId) });
		db.close();
		return n;
	}
	
	public boolean existsByUserId(String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		boolean e = false;
		Cursor c = db.query(tableName, null, 
				"userId=?", new String[]{ String.valueOf(userId) }, null, null, null);
		if (c != null && c.moveToNext())
			e = true;
		if (c != null)
			c.close();
		if (e)
			db.close();
		return e;
	}
	
	public UserInfo findByUserId(String userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		UserInfo obj = null;
		Cursor c = db.query(tableName, null, 
				"userId=?", new String[]{ String.valueOf(userId) }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				try {
					// When several rows share the userId, each is mapped in turn and the last one
					// read is returned.
					obj = ContentMapper.fromCursor(UserInfo.class, c);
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
