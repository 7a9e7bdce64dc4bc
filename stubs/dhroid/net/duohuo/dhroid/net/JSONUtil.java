// Stand-in for the framework's JSON helpers (net.duohuo.dhroid.net.JSONUtil), with the getters the
// app calls. A null object, a missing key or a JSON null gives null (or the default given); a missing
// array gives an empty one, as the callers read its length at once.
package net.duohuo.dhroid.net;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

    private static boolean absent(JSONObject jo, String key) {
        return jo == null || jo.isNull(key);
    }

    public static String getString(JSONObject jo, String key) {
        return absent(jo, key) ? null : jo.optString(key);
    }

    public static Integer getInt(JSONObject jo, String key) {
        return getInt(jo, key, null);
    }

    public static Integer getInt(JSONObject jo, String key, Integer def) {
        return absent(jo, key) ? def : Integer.valueOf(jo.optInt(key));
    }

    public static Long getLong(JSONObject jo, String key) {
        return getLong(jo, key, null);
    }

    public static Long getLong(JSONObject jo, String key, Long def) {
        return absent(jo, key) ? def : Long.valueOf(jo.optLong(key));
    }

    public static Double getDouble(JSONObject jo, String key) {
        return absent(jo, key) ? null : Double.valueOf(jo.optDouble(key));
    }

    public static JSONObject getJSONObject(JSONObject jo, String key) {
        return jo == null ? null : jo.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject jo, String key) {
        JSONArray ja = jo == null ? null : jo.optJSONArray(key);
        return ja == null ? new JSONArray() : ja;
    }

    public static JSONObject getJSONObjectAt(JSONArray ja, int index) {
        return ja == null ? null : ja.optJSONObject(index);
    }
}
