/*
 * Reads and writes device position rows in dev_locs, turning DevLoc objects into rows and back
 * through ContentMapper. Each call gets the database from the helper and, in most methods, closes
 * it before returning. Reads sort by time ascending, so lists run from oldest to newest.
 * Exceptions from single inserts, updates and row mapping are passed to CrashReporter and show up
 * as a -1 result or a missing row instead of being thrown.
 */
package com.melravex.bicycle.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melravex.bicycle.entity.person.ter.DevLoc;
import com.melravex.bicycle.util.CrashReporter;

import java.util.ArrayList;

/**
 * 设备位置
 */
public class DevLocDao {
	private BicycleDbHelper dbHelper;
	private String tableName;
	
	public DevLocDao(Context ctx) {
		tableName = "dev_locs";
		dbHelper = new BicycleDbHelper(ctx);
	}
	
	public long insert(DevLoc obj) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Stays -1 when the insert throws; SQLiteDatabase.insert itself also returns -1 when the
		// row is not written.
		long n = -1;
		try{
			n = db.insert(tableName, null, ContentMapper.toContentValues(obj));
		}catch(Exception e){
			CrashReporter.reportException(e);
		}finally{
			db.close();
		}
		return n;
	}
	
	public void insertAll(ArrayList<DevLoc> objs,String devId) {
		// The column list puts lng before lat, so bind index 2 is longitude and index 3 is
		// latitude, unlike the table's declared column order.
		String sql = "insert into " + tableName + "(devId,lng,lat,speed,direct,time)values(?,?,?,?,?,?)";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteStatement statement = db.compileStatement(sql);
		// All inserts run in one transaction and commit together; the compiled statement is
		// reused, each round of binds replacing the previous row's values.
		db.beginTransaction();
		
		for (DevLoc obj : objs) {
			// The devId argument is written to every row, whatever devId the DevLoc objects carry.
			statement.bindString(1, devId);
			statement.bindDouble(2, obj.getLng());
			statement.bindDouble(3, obj.getLat());
			statement.bindDouble(4, obj.getSpeed());
			statement.bindDouble(5, obj.getDirect());
			statement.bindLong(6, obj.getTime());
			statement.executeInsert();
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * @return the number of rows affected
	 */
	public int update(DevLoc obj) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int n = -1;
		try{
			// devId is not unique, so every stored position for this device is overwritten with
			// the same values.
			n = db.update(tableName, ContentMapper.toContentValues(obj), "devId=?", new String[]{ String.valueOf(obj.getDevId()) });
		}catch(Exception e){
			CrashReporter.reportException(e);
		}finally{
			db.close();
		}
		return n;
	}
	
	public int delete(String devId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int n = db.delete(tableName, "devId=?", new String[]{ String.valueOf(devId) });
		db.close();
		return n;
	}
	
	public int delete() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null where clause removes every row in dev_locs, for all devices, and returns how many
		// were removed.
		int n = db.delete(tableName, null, null);
		db.close();
		return n;
	}
	
	public ArrayList<DevLoc> queryByDevId(String devId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Remains null only when the cursor is null; no matching rows gives an empty list.
		ArrayList<DevLoc> objs = null;
		Cursor c = db.query(tableName, null, 
				"devId=" + "?", 
				new String[]{ devId }, 
				null, null, "time ASC");
		if (c != null) {
			objs = new ArrayList<DevLoc>();
			while (c.moveToNext()) {
				try {
					// A row that fails to map is reported and skipped, so the list can be shorter
					// than the number of matching rows.
					objs.add(ContentMapper.fromCursor(DevLoc.class, c));
				} catch (Exception e) {
					CrashReporter.reportException(e);
				}
			}
			c.close();
		}
		db.close();
		return objs;
	}
	
	/**
	 * 分页查询`start`位置的`size`长度的设备位置信息列表
	 */
	public ArrayList<DevLoc> queryByDevIdPaged(String devId,int start,int size) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<DevLoc> objs = null;
		// The limit string is "offset,count": for example start 20 and size 10 returns the 21st to
		// 30th positions in time order.
		Cursor c = db.query(tableName, null, 
				"devId=" + "?",
				new String[]{ devId },
				null, null, "time ASC", "" + start + "," + size);
		if (c != null) {
			objs = new ArrayList<DevLoc>();
			while (c.moveToNext()) {
				try {
					objs.add(ContentMapper.fromCursor(DevLoc.class, c));
				} catch (Exception e) {
					CrashReporter.reportException(e);
				}
			}
			c.close();
		}
		db.close();
		return objs;
	}
	
	/**
	 * Returns the device's earliest position, or null when there is none or the row fails to map;
	 * here a mapping error is dropped without reporting.
	 */
	public DevLoc findFirstByDevId(String devId){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		DevLoc obj = null;
		Cursor c = db.query(tableName, null, 
				"devId=" + "?", 
				new String[]{ devId },
				null, null, "time ASC", "0,1");
		if (c != null) {
			while (c.moveToNext()) {
				try {
					obj = ContentMapper.fromCursor(DevLoc.class, c);
				} catch (Exception e) {
				}
			}
			c.close();
		}
		db.close();
		return obj;
	}
	
	public long countAll() {
        String sql = "SELECT COUNT(*) FROM " + tableName;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        // Counts rows for all devices together, not for a single devId.
        long count = statement.simpleQueryForLong();
        return count;
    }

}
