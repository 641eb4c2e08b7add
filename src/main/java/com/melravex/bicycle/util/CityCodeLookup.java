package com.melravex.bicycle.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melravex.bicycle.view.person.setting.CityCodeDatabase;

/**
 * City name and city code lookups in the bundled city code database (table map(pr, city, code)).
 */
public class CityCodeLookup {

    /**
     * The city name for a code, or "" when the code is null or unknown or the database cannot be
     * opened (a user who never picked a city has a null code).
     */
    public static String getCityByCode(Context context, String code) {
        return queryFirst(context, "select city from map where code=?", code);
    }

    /**
     * The city code for a city name as stored in the table, or "" when the database cannot be
     * opened or the name is unknown.
     */
    public static String getCodeByCity(Context context, String city) {
        return queryFirst(context, "select code from map where city=?", city);
    }

    private static String queryFirst(Context context, String sql, String arg) {
        String value = "";
        // Return before opening the database, because a null selection argument makes rawQuery
        // fail.
        if (arg == null) {
            return value;
        }
        SQLiteDatabase db = CityCodeDatabase.openCityCodeDatabase(context);
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, new String[]{arg});
            // If several rows match, only the first is used; with a city name repeated across
            // provinces, the first code wins.
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
            // The database is opened on each call and closed here, so every lookup opens it again.
            db.close();
        }
        return value;
    }
}
