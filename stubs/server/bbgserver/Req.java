package bbgserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the mall app's backend: one request, its parameters merged into p from
 * the query string, the form fields, the keys of the field data=<JSON> (or a JSON body) and the
 * text parts of a multipart upload, whose file goes to file/fileName.
 */
public final class Req {

    public final Store st;
    public final JSONObject p = new JSONObject();
    public byte[] file;
    public String fileName;

    Req(Store st, HttpExchange ex) throws IOException {
        this.st = st;
        fields(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) {
                merge(s);
            } else {
                fields(s);
            }
        }
    }

    private void fields(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : dec(kv.substring(i + 1));
            field(dec(k), v);
        }
    }

    private void field(String k, String v) {
        if ("data".equals(k) && v.trim().startsWith("{")) {
            merge(v);
        } else {
            BbgServer.put(p, k, v);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void merge(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
                String k = it.next();
                BbgServer.put(p, k, jo.opt(k));
            }
        } catch (Exception e) {
            BbgServer.put(p, "data", json);
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] val = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fn = attr(head, "filename");
            if (fn != null) {
                file = val;
                fileName = fn;
            } else if (name != null) {
                field(name, new String(val, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int b = i + key.length() + 3;
        return head.substring(b, head.indexOf('"', b));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    public boolean has(String k) {
        return s(k) != null;
    }

    /** The text of k, or null when absent or JSON null. */
    public String s(String k) {
        Object v = p.opt(k);
        return v == null || v == JSONObject.NULL || "null".equals(v) ? null : v.toString();
    }

    public long l(String k) {
        String v = s(k);
        return v == null || v.isEmpty() ? 0 : (long) Double.parseDouble(v);
    }

    public int i(String k) {
        return (int) l(k);
    }

    /** A number, or null when absent (an absent tax means "no value"). */
    public Number num(String k) {
        String v = s(k);
        return v == null || v.isEmpty() ? null : v.contains(".") ? (Number) Double.valueOf(v) : (Number) Long.valueOf(v);
    }

    public boolean b(String k) {
        return "true".equals(s(k)) || "1".equals(s(k));
    }

    /** A list value: a JSON array, a JSON text of one, or "a,b,c". */
    public JSONArray a(String k) {
        Object v = p.opt(k);
        if (v instanceof JSONArray) {
            return (JSONArray) v;
        }
        JSONArray ja = new JSONArray();
        String s = s(k);
        if (s != null && s.startsWith("[")) {
            try {
                return new JSONArray(s);
            } catch (Exception e) {
                return ja;
            }
        }
        if (s != null) {
            for (String x : s.split(",")) {
                if (!x.trim().isEmpty()) {
                    ja.put(x.trim());
                }
            }
        }
        return ja;
    }

    /** A nested object value (or a JSON text of one); empty when absent. */
    public JSONObject obj(String k) {
        Object v = p.opt(k);
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        try {
            return new JSONObject(s(k));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
