package unnamed;

import android.content.Context;

import com.melravex.bicycle.util.PrefUtil;

/**
 * The older screens' preferences: the same store as PrefUtil, so both versions read one account,
 * one set of switches and one set of drafts.
 */
public class PrefsHelper {

    /**
     * get and getString are the same read, and put and putString the same write. Keep each pair
     * alike, or the screens would read different values.
     */
    public static String get(Context context, String name) {
        return PrefUtil.getString2(context, name);
    }

    public static String getString(Context context, String name) {
        return PrefUtil.getString2(context, name);
    }

    public static void put(Context context, String name, String value) {
        PrefUtil.saveString(context, name, value);
    }

    public static void putString(Context context, String name, String value) {
        PrefUtil.saveString(context, name, value);
    }

    public static boolean getBoolean(Context context, String name) {
        return PrefUtil.getBoolean2(context, name);
    }

    /** A one-time flag (e.g. a hint already seen); unset reads false. */
    public static boolean readFlag(Context context, String name) {
        // The same read as getBoolean; the name only marks one-time use.
        return PrefUtil.getBoolean2(context, name);
    }

    public static void putBoolean(Context context, String name, boolean value) {
        PrefUtil.saveBoolean(context, name, value);
    }

    public static int getInt(Context context, String name) {
        return PrefUtil.getInt2(context, name);
    }

    public static void putInt(Context context, String name, int value) {
        PrefUtil.saveInt(context, name, value);
    }
}
