// Stand-in for the framework's HTTP reply (net.duohuo.dhroid.net.Response), with the two members the
// app reads: jSON() and getBundle(key). An upload's reply carries "uploading" = Boolean.FALSE.
package net.duohuo.dhroid.net;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    /** HTTP status, or NetTask.NO_NET when no reply came. */
    final int status;
    private final String body;
    private final Map<String, Object> bundle = new HashMap<String, Object>();

    Response(int status, String body) {
        this.status = status;
        this.body = body;
    }

    /** The body as a JSON object, or null when it is none. */
    public JSONObject jSON() {
        if (body == null) return null;
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    public Object getBundle(String key) {
        return bundle.get(key);
    }

    void addBundle(String key, Object value) {
        bundle.put(key, value);
    }
}
