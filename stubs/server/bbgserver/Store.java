package bbgserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: the whole state in memory, as tables of JSON
 * records loaded from data.json beside this class. A text "@<day offset> <HH:mm>" in the file
 * (e.g. "@-1 10:30" = yesterday 10:30) becomes epoch milliseconds at load, so the records stay
 * recent (a time of today still to come is scaled into the part of today already past).
 */
public final class Store {

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    /** Uploaded pictures by name, served at s/<name>. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The user of the last login, for calls that send uid 0. */
    public long lastUid;

    static Store load() throws Exception {
        Store st = new Store();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = BbgServer.class.getResourceAsStream("data.json")) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bo.write(buf, 0, n);
            }
        }
        JSONObject jo = new JSONObject(new String(bo.toByteArray(), StandardCharsets.UTF_8));
        for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray ja = jo.optJSONArray(name);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject r = ja.optJSONObject(i);
                for (Iterator<String> ik = r.keys(); ik.hasNext(); ) {
                    String k = ik.next();
                    if (r.opt(k) instanceof String && r.optString(k).startsWith("@")) {
                        BbgServer.put(r, k, time(r.optString(k)));
                    }
                }
                st.t(name).add(r);
            }
        }
        return st;
    }

    static long time(String spec) {
        String[] s = spec.substring(1).split(" ");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(s[0].replace("+", "")));
        long day = c.getTimeInMillis();
        if (s.length > 1) {
            String[] hm = s[1].split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        }
        long t = c.getTimeInMillis();
        long now = System.currentTimeMillis();
        // 今天还没到的时刻按比例压到今天已过去的部分，保持先后且不晚于现在
        return t > now && day <= now ? day + (t - day) * (now - day) / 86400000L : t;
    }

    /** The records of a table, in stored order (the live list). */
    public List<JSONObject> t(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public JSONObject get(String table, long id) {
        return first(table, "id", id);
    }

    public JSONObject first(String table, String key, Object v) {
        List<JSONObject> l = where(table, key, v);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Records whose key equals v (numbers compared as longs, otherwise as text). */
    public List<JSONObject> where(String table, String key, Object v) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : t(table)) {
            Object x = r.opt(key);
            if (x == null || x == JSONObject.NULL) {
                continue;
            }
            if (v instanceof Number ? x instanceof Number && ((Number) x).longValue() == ((Number) v).longValue()
                    : x.toString().equals(String.valueOf(v))) {
                l.add(r);
            }
        }
        return l;
    }

    /** Appends r with a new id (max + 1) and returns it. */
    public JSONObject add(String table, JSONObject r) {
        long id = 0;
        for (JSONObject x : t(table)) {
            id = Math.max(id, x.optLong("id"));
        }
        BbgServer.put(r, "id", id + 1);
        t(table).add(r);
        return r;
    }

    /** The records sorted by sn, ascending or descending. */
    public static List<JSONObject> bySn(List<JSONObject> l, boolean desc) {
        Comparator<JSONObject> c = Comparator.comparingLong(r -> r.optLong("sn"));
        l.sort(desc ? c.reversed() : c);
        return l;
    }

    /**
     * Moves the item at from to to (positions in the list as last returned, to clamped to the
     * end) and renumbers sn so that the list keeps that order.
     */
    public static void move(List<JSONObject> l, int from, int to, boolean desc) {
        if (from < 0 || from >= l.size()) {
            return;
        }
        to = Math.max(0, Math.min(to, l.size() - 1));
        l.add(to, l.remove(from));
        for (int i = 0; i < l.size(); i++) {
            BbgServer.put(l.get(i), "sn", desc ? l.size() - i : i + 1);
        }
    }

    public static long maxSn(List<JSONObject> l) {
        long m = 0;
        for (JSONObject r : l) {
            m = Math.max(m, r.optLong("sn"));
        }
        return m;
    }
}
