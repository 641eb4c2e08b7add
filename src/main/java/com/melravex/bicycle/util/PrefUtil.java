/*
 * Reads and writes single values in one private SharedPreferences file named by prefsName. Each
 * save opens an editor, puts one value and calls commit, which writes synchronously and returns
 * whether the write succeeded. Each get returns a fixed default when the key is absent. The alias
 * methods at the end only forward to these, so every key shares one namespace whatever type it
 * holds.
 */
package com.melravex.bicycle.util;

import android.content.Context;

public class PrefUtil {
    /**
     * Changing this name points every read at a different, empty file, so values saved under the
     * old name read back as defaults.
     */
    private static final String prefsName = "bicycle2_sp";

    public static boolean saveString(Context context, String name, String value) {
        // commit blocks the calling thread until the file is written, so a run of saves on the
        // main thread each waits for storage.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    public static boolean saveInt(Context context, String name, int value) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(name, value).commit();
    }

    public static boolean saveBoolean(Context context, String name, boolean value) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(name, value).commit();
    }

    public static boolean saveLong(Context context, String name, long value) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(name, value).commit();
    }

    public static boolean saveFloat(Context context, String name, float value) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putFloat(name, value).commit();
    }

    public static String getString2(Context context, String name) {
        // An absent key gives null here. Reading a key stored under another type throws
        // ClassCastException, as it does with every getter below.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(name, null);
    }

    public static int getInt2(Context context, String name) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(name, 0);
    }

    public static boolean getBoolean2(Context context, String name) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(name, false);
    }

    public static boolean getBooleanTrue(Context context, String name) {
        // This reads the same key space as getBoolean2, but an unset key reads as true. Both
        // methods report a stored false as false.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(name, true);
    }

    public static long getLong2(Context context, String name) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(name, 0L);
    }

    public static float getFloat2(Context context, String name) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getFloat(name, 0.0f);
    }

    // The names the callers use for the methods above.
    public static boolean putString(Context context, String name, String value) { return saveString(context, name, value); }
    public static boolean putInt(Context context, String name, int value) { return saveInt(context, name, value); }
    public static boolean putBoolean(Context context, String name, boolean value) { return saveBoolean(context, name, value); }
    public static boolean putLong(Context context, String name, long value) { return saveLong(context, name, value); }
    public static boolean putFloat(Context context, String name, float value) { return saveFloat(context, name, value); }
    public static boolean put(Context context, String name, String value) { return saveString(context, name, value); }
    public static boolean put(Context context, String name, boolean value) { return saveBoolean(context, name, value); }
    /**
     * An int argument to put widens to long and lands here, since there is no put(int). Reading
     * that key with getInt then throws ClassCastException, so use putInt for ints.
     */
    public static boolean put(Context context, String name, long value) { return saveLong(context, name, value); }
    public static String getString(Context context, String name) { return getString2(context, name); }
    public static String get(Context context, String name) { return getString2(context, name); }
    public static int getInt(Context context, String name) { return getInt2(context, name); }
    public static boolean getBoolean(Context context, String name) { return getBoolean2(context, name); }
    public static boolean getBooleanDefaultTrue(Context context, String name) { return getBooleanTrue(context, name); }
    public static long getLong(Context context, String name) { return getLong2(context, name); }
    public static float getFloat(Context context, String name) { return getFloat2(context, name); }
}
