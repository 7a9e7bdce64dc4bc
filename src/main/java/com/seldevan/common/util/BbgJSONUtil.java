/*
 * Null-tolerant wrappers over org.json's opt getters, where a JSON null counts as missing. A
 * present value that cannot be converted still gets opt's own fallback, such as 0 or NaN, rather
 * than null or the default.
 */
package com.seldevan.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON getters that accept a null object and a missing or null key: the boxed forms then give
 * null, the others the default.
 */
public final class BbgJSONUtil {

    private static boolean isNull(JSONObject jo, String key) {
        // True for a null object, a missing key and a JSON null alike, so all three take the null
        // or default path.
        return jo == null || jo.isNull(key);
    }

    public static String getString(JSONObject jo, String key) {
        return isNull(jo, key) ? null : jo.optString(key);
    }

    public static Integer getInt(JSONObject jo, String key) {
        return isNull(jo, key) ? null : jo.optInt(key);
    }

    public static int getInt(JSONObject jo, String key, int def) {
        return isNull(jo, key) ? def : jo.optInt(key, def);
    }

    public static Long getLong(JSONObject jo, String key) {
        return isNull(jo, key) ? null : jo.optLong(key);
    }

    public static long getLong(JSONObject jo, String key, long def) {
        return isNull(jo, key) ? def : jo.optLong(key, def);
    }

    public static Float getFloat(JSONObject jo, String key) {
        // optDouble gives NaN for a non-numeric value, and the cast to float keeps NaN.
        return isNull(jo, key) ? null : (float) jo.optDouble(key);
    }

    public static float getFloat(JSONObject jo, String key, float def) {
        return isNull(jo, key) ? def : (float) jo.optDouble(key, def);
    }

    public static Double getDouble(JSONObject jo, String key) {
        return isNull(jo, key) ? null : jo.optDouble(key);
    }

    public static boolean getBoolean(JSONObject jo, String key, boolean def) {
        return isNull(jo, key) ? def : jo.optBoolean(key, def);
    }

    public static byte getByte(JSONObject jo, String key, byte def) {
        // The int is narrowed to a byte, so a stored 300 comes back as 44.
        return isNull(jo, key) ? def : (byte) jo.optInt(key, def);
    }

    public static JSONObject getJSONObject(JSONObject jo, String key) {
        // No isNull check is needed: optJSONObject already returns null for a missing key or a
        // value that is not an object.
        return jo == null ? null : jo.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject jo, String key) {
        return jo == null ? null : jo.optJSONArray(key);
    }

    public static JSONObject getJSONObjectAt(JSONArray ja, int index) {
        return ja == null ? null : ja.optJSONObject(index);
    }
}
