/*
 * Sends each server request on its own new thread and delivers the result through a Handler. The
 * task forms build a main-looper Handler that passes only msg.obj to response: null there covers
 * both a failed request and a body that is not JSON. The Handler forms also give the caller the
 * status, and isSuc(Message) needs status 200 as well as the success code. send builds the URL,
 * posts the map when there is one and reads the body of success and error replies alike.
 */
package com.seldevan.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests to the app's server (config getIp() + "/" + path). They run on a worker thread; the
 * reply reaches the caller on the main thread: the Handler forms get a Message with what = HTTP
 * status (0 when the server was not reached) and obj = the reply's JSONObject (null when it has
 * none). POST sends the map as one form field, data=<JSON>.
 */
public final class NetBbg {

    /**
     * Reply code of a successful request.
     */
    private static final int CODE_SUC = 24;

    public static abstract class GetBbg {
        /**
         * Path and query, e.g. "order/stat?id=1".
         */
        public abstract StringBuilder urlPathAndData();

        /**
         * The reply, or null when there is none.
         */
        public abstract void response(JSONObject jo);
    }

    public static abstract class PostBbg {
        public abstract String urlPath();

        public abstract Map<String, Object> request();

        /**
         * The reply, or null when there is none.
         */
        public abstract void response(JSONObject jo);
    }

    public static void getBbgUi(final GetBbg task) {
        // urlPathAndData is built on the caller's thread, before the worker starts.
        send(task.urlPathAndData(), null, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                task.response((JSONObject) msg.obj);
            }
        });
    }

    /**
     * The flag is not used.
     */
    public static void getBbgUi(StringBuilder urlPathAndData, boolean flag, Handler handler) {
        send(urlPathAndData, null, handler);
    }

    public static void getBbgUi(StringBuilder urlPathAndData, Handler handler) {
        send(urlPathAndData, null, handler);
    }

    public static void postBbgUi(final PostBbg task) {
        // urlPath and request run here on the caller's thread, so the map is complete before the
        // worker reads it; response runs later on the main thread.
        send(task.urlPath(), task.request(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                task.response((JSONObject) msg.obj);
            }
        });
    }

    /**
     * The flag is not used.
     */
    public static void postBbgUi(String urlPath, Map<String, Object> data, boolean flag,
            Handler handler) {
        send(urlPath, data, handler);
    }

    public static boolean isSuc(JSONObject jo) {
        // Compares the reply's "code" with CODE_SUC; a null reply or a missing code reads as 0 and
        // is not success.
        return BbgJSONUtil.getInt(jo, "code", 0) == CODE_SUC;
    }

    public static boolean isSuc(Message msg) {
        // Both must hold: HTTP status 200 and the success code in the body.
        return isCode200(msg) && isSuc((JSONObject) msg.obj);
    }

    public static boolean isCode200(Message msg) {
        return msg.what == 200;
    }

    public static boolean isConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    private static void send(CharSequence path, final Map<String, Object> data,
            final Handler handler) {
        // getIp has no trailing '/', so the separator is added here; path may carry its own query
        // string.
        final String url = BbgApplication.getConfig().getIp() + "/" + path;
        // One new thread per request; the caller returns at once.
        new Thread() {
            @Override
            public void run() {
                // Status stays 0 when the exception comes before getResponseCode; a body that is
                // not JSON keeps the real status with jo null.
                int status = 0;
                JSONObject jo = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    if (data != null) {
                        // The whole map becomes one JSON text, URL-encoded as the single field
                        // data: {account=a} sends data=%7B%22account%22%3A%22a%22%7D.
                        byte[] body = ("data=" + URLEncoder.encode(new JSONObject(data).toString(),
                                "UTF-8")).getBytes("UTF-8");
                        // Writing to the output makes HttpURLConnection send a POST; without data
                        // the request stays a GET.
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded;charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    status = conn.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, so their JSON body
                    // still reaches the caller; that stream can be null, which the check below
                    // handles.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) {
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] b = new byte[4096];
                        // Copies 4096-byte chunks until read reports the end with -1.
                        for (int n; (n = in.read(b)) > 0; ) {
                            buf.write(b, 0, n);
                        }
                        in.close();
                        // An empty or non-JSON body throws here, leaving jo null.
                        jo = new JSONObject(buf.toString("UTF-8"));
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    Log.w("NetBbg", url, e);
                }
                // Reached after the catch as well, so the handler gets exactly one message per
                // request.
                handler.obtainMessage(status, jo).sendToTarget();
            }
        }.start();
    }
}
