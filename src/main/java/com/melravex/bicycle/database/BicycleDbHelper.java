/*
 * Creates the app's SQLite schema in bicycle.db at version 2, with three tables. user_info holds
 * user profiles, dev_locs holds timestamped device positions, and im_user holds chat user profiles
 * keyed by userId. The DAO classes each build their own helper from this class and open the
 * database through it on each call.
 */
package com.melravex.bicycle.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BicycleDbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade for databases created at a lower
	 * version, while onCreate runs only when the database file does not exist yet.
	 */
	private final static int databaseVersion = 2;
	private final static String databaseName = "bicycle.db";
	
	public BicycleDbHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only _id is a key here, so nothing stops several rows from sharing one userId, and
		// lookups by userId elsewhere match on a non-unique column.
		String sql = "CREATE TABLE user_info (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		                           "userId VARCHAR," +
		                           "account VARCHAR," +
		                           "name VARCHAR," +
		                           "telephone VARCHAR," +
		                           "passwd VARCHAR," +
		                           "token VARCHAR," +
		                           "nickname VARCHAR," +
		                           "headPhoto VARCHAR," +
		                           "provinceCode VARCHAR," +
		                           "cityCode VARCHAR," +
		                           "deviceId VARCHAR," +
		                           "birth LONG," +
		                           "email VARCHAR," +
		                           "gender INTEGER(1) DEFAULT 0," +
		                           "loginMode INTEGER(1) DEFAULT 0," +
		                           "age INTEGER(3)," +
		                           "stature INTEGER(3) DEFAULT 0," +
		                           "weight INTEGER(3) DEFAULT 0," +
		                           "updateTime LONG," +
		                           "dynamicNum INTEGER DEFAULT 0," +
		                           "friendNum INTEGER DEFAULT 0," +
		                           "fansNum INTEGER DEFAULT 0," +
		                           "attationNum INTEGER DEFAULT 0)";
		db.execSQL(sql);
		// There is no primary key, so one devId can have many rows, one per recorded position;
		// SQLite does not enforce the length in VARCHAR(2), so longer ids are stored as given.
		sql = "CREATE TABLE dev_locs (" +
	               "devId VARCHAR(2)," +
	               "lat DOUBLE NOT NULL," +
	               "lng DOUBLE NOT NULL," +
	               "speed FLOAT(5) NOT NULL," +
	               "direct FLOAT NOT NULL," +
	               "time LONG NOT NULL)";
		db.execSQL(sql);
		// userId is the INTEGER PRIMARY KEY, so inserting a second row with the same userId fails
		// instead of adding a duplicate.
		sql = "CREATE TABLE im_user (" +
                "userId INTEGER PRIMARY KEY," +
                "nickname VARCHAR," +
                "headPhoto VARCHAR," +
                "cityCode VARCHAR)";
	    db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a table named dev_warm is dropped, and any error from that is ignored; the three
		// tables from onCreate are kept, so their rows survive the version change.
		try{
			db.execSQL( "DROP TABLE IF EXISTS dev_warm");
		}catch(Exception e){}
	}
	
}
