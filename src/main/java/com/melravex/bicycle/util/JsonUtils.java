package com.melravex.bicycle.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the server's JSON replies (the envelope {success, errorCode, message, result} and the
 * beans inside result) and writes request bodies.
 */
public class JsonUtils {
    /**
     * Gson is thread-safe, so one instance serves every call.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJsonClass(String json, Class<T> cls) {
        // Null or empty json gives null instead of throwing.
        return gson.fromJson(json, cls);
    }

    public static <T> T fromJsonClass(String json, String key, Class<T> cls) throws JSONException {
        return getJsonObject(json, key, cls);
    }

    public static <T> T parseObject(String json, Class<T> cls) {
        return fromJsonClass(json, cls);
    }

    /**
     * The value as text: an object or array as its JSON, JSON null as "null", a missing key as "".
     */
    public static String getJsonString(String json, String key) throws JSONException {
        return new JSONObject(json).optString(key);
    }

    public static int getJsonInt(String json, String key) throws JSONException {
        // getInt also accepts a number written as text, such as "12", and truncates 12.9 to 12. It
        // throws when the key is missing or the value is not numeric.
        return new JSONObject(json).getInt(key);
    }

    public static boolean getJsonBoolean(String json, String key) throws JSONException {
        // Also accepts the strings "true" and "false" in any case. Any other value throws.
        return new JSONObject(json).getBoolean(key);
    }

    public static boolean getBoolean(String json, String key) throws JSONException {
        return getJsonBoolean(json, key);
    }

    public static double getJsonDouble(String json, String key) throws JSONException {
        return new JSONObject(json).getDouble(key);
    }

    /**
     * The object under key as a cls; null when the key is missing or null.
     */
    public static <T> T getJsonObject(String json, String key, Class<T> cls) throws JSONException {
        return gson.fromJson(valueText(json, key), cls);
    }

    /**
     * The array under key as a list of cls; with an empty or null key, json is the array itself.
     * Null when the key is missing or null.
     */
    public static <T> ArrayList<T> getJsonList(String json, String key, Class<T> cls) throws JSONException {
        String array = key == null || key.isEmpty() ? json : valueText(json, key);
        // getParameterized keeps the element class at runtime. A plain ArrayList type would give a
        // list of maps instead of cls objects.
        return gson.fromJson(array, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    /** The value under key as JSON text; null when the key is missing or null. */
    private static String valueText(String json, String key) throws JSONException {
        JSONObject object = new JSONObject(json);
        if (object.isNull(key)) {
            return null;
        }
        Object value = object.get(key);
        // A string value is quoted back into JSON so Gson reads it as a string. Objects, arrays,
        // numbers and booleans already print as JSON.
        return value instanceof String ? JSONObject.quote((String) value) : value.toString();
    }

    public static <T> ArrayList<T> parseList(String json, String key, Class<T> cls) throws JSONException {
        return getJsonList(json, key, cls);
    }

    public static String toJson2(Object obj) {
        return gson.toJson(obj);
    }

    public static String toJson(Object obj) {
        return toJson2(obj);
    }
}
