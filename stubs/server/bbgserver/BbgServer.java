package bbgserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the mall app's backend server. It listens on 127.0.0.1 only, keeps its state in
 * memory (Store, loaded from data.json at each start) and answers every path the app calls with
 * the envelope {code, msg, data}. Each protocol area registers its paths in its own class.
 */
public final class BbgServer {

    /** NetBbg 的成功码 */
    public static final int SUC = 24;

    public interface Api {
        JSONObject handle(Req rq) throws Exception;
    }

    private final Map<String, Api> routes = new HashMap<>();
    private HttpServer http;
    private Store store;

    /** Starts on port (0 = a free port) and returns the bound port. */
    public int start(int port) throws Exception {
        store = Store.load();
        routes.clear();
        AccountApi.register(this);
        MallApi.register(this);
        CataApi.register(this);
        ShopApi.register(this);
        OrderApi.register(this);
        FinanceApi.register(this);
        NoticeApi.register(this);
        WorkerApi.register(this);
        ActApi.register(this);
        LinkApi.register(this);
        CouponApi.register(this);
        OrgBuyApi.register(this);
        QrcodeApi.register(this);
        ShopStatApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public Store store() {
        return store;
    }

    public void on(String path, Api api) {
        routes.put(path, api);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        int status = 200;
        byte[] out;
        String type = "application/json;charset=utf-8";
        try {
            synchronized (store) {
                Req rq = new Req(store, ex);
                byte[] file = path.startsWith("s/") ? store.files.get(path.substring(2)) : null;
                Api api = routes.get(path);
                if (file != null) {
                    out = file;
                    type = "application/octet-stream";
                } else if (api != null) {
                    out = api.handle(rq).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 404;
                    out = reply(404, "无此接口: " + path, null).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = reply(500, String.valueOf(e), null).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The envelope. msg is also sent as message, which the older calls read. */
    public static JSONObject reply(int code, String msg, Object data) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", code);
            jo.put("msg", msg == null ? "" : msg);
            jo.put("message", msg == null ? "" : msg);
            jo.put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return jo;
    }

    public static JSONObject ok(Object data) {
        return reply(SUC, "成功", data);
    }

    public static JSONObject fail(String msg) {
        return reply(0, msg, null);
    }

    /** An object from key, value pairs; null values are left out. */
    public static JSONObject o(Object... kv) {
        JSONObject jo = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(jo, (String) kv[i], kv[i + 1]);
        }
        return jo;
    }

    /** A copy of the given keys of src (absent ones stay absent). */
    public static JSONObject pick(JSONObject src, String... keys) {
        JSONObject jo = new JSONObject();
        for (String k : keys) {
            put(jo, k, src.opt(k));
        }
        return jo;
    }

    public static void put(JSONObject jo, String k, Object v) {
        try {
            jo.put(k, v);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONArray arr(Iterable<?> items) {
        JSONArray ja = new JSONArray();
        for (Object o : items) {
            ja.put(o);
        }
        return ja;
    }

    public static void main(String[] args) throws Exception {
        int port = new BbgServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server on http://127.0.0.1:" + port);
    }
}
