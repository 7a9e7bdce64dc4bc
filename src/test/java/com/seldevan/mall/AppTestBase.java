/*
 * Base for Robolectric tests that drive the real screens against a local server. Each test starts
 * a fresh server and puts its address in a system property. Afterwards it logs out any mall left
 * logged in and stops the server. The static helpers work together: typeLogin and login drive the
 * login screen, waitFor pumps the main looper until a condition holds and no network thread is
 * active, and texts and savePng capture what a screen shows.
 */
package com.seldevan.mall;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import bbgserver.BbgServer;

import com.bianbiangou.mall.R;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.activity.ActLogin;
import com.seldevan.mall.activity.ActMain;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.UtilsBbg;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.duohuo.dhroid.net.DhNet;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Starts the server replacement for each test, points the app at it, and logs out afterwards. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Owner account the server accepts; AccountTest expects it to log into mall 101.
     */
    public static final String OWNER = "13800000000";
    public static final String PASSWD = "123456";

    protected BbgServer server;

    @Before
    public void startServer() throws Exception {
        server = new BbgServer();
        // The value start returns becomes the port of the address the app is pointed at.
        System.setProperty(UtilsBbg.SERVER, "http://127.0.0.1:" + server.start(0));
    }

    @After
    public void stopServer() {
        // Logging out only when a mall id is set keeps one test's login from reaching the next;
        // loginOut needs an Activity, so a throwaway one is built.
        if (BeanMall.getIns().getId() > 0) {
            AppContext.config.loginOut(Robolectric.buildActivity(Activity.class).setup().get());
        }
        server.stop();
    }

    /** The server refuses the next request on path (code 0), then answers as before. */
    @SuppressWarnings("unchecked")
    protected void refuseOnce(String path) throws Exception {
        // routes is private, so the current handler is read by reflection before it is wrapped.
        // path must already have a handler, since the calls after the refusal go to it.
        java.lang.reflect.Field f = BbgServer.class.getDeclaredField("routes");
        f.setAccessible(true);
        BbgServer.Api api = ((Map<String, BbgServer.Api>) f.get(server)).get(path);
        boolean[] refused = {false};
        // The one-element array lets the lambda change the flag. The first request sets it and
        // fails with the message "true"; later requests go to the old handler.
        server.on(path, rq -> refused[0] ? api.handle(rq) : BbgServer.fail(String.valueOf(refused[0] = true)));
    }

    /**
     * Runs the main looper until the condition holds and no request is still on its way (replies
     * come from other threads, and a server change shows before its reply reaches the screen).
     */
    public static void waitFor(BooleanSupplier cond) {
        // The deadline is ten seconds away. Each round idles the looper, checks, then sleeps 20
        // ms, so roughly 500 rounds fit before the timeout assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean() && !requestRunning()) {
                // Idling once more runs callbacks still queued after the final check before
                // control returns.
                ShadowLooper.idleMainLooper();
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static boolean requestRunning() {
        // Looks at every live thread; startsWith also matches nested and anonymous classes such as
        // NetBbg$1.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // a request thread counts from its start, before its first frame shows
            if (ofNet(t.getKey().getClass().getName())) return true;
            for (StackTraceElement e : t.getValue()) {
                if (ofNet(e.getClassName())) return true;
            }
        }
        return false;
    }

    private static boolean ofNet(String className) {
        return className.startsWith(NetBbg.class.getName()) || className.startsWith(DhNet.class.getName());
    }

    /** Types the account and password into the login screen and taps the login button. */
    public static void typeLogin(Activity login, String account, String passwd) {
        ((EditText) login.findViewById(R.id.cl_et_account)).setText(account);
        ((EditText) login.findViewById(R.id.cl_et_passwd)).setText(passwd);
        login.findViewById(R.id.cl_bt_login).performClick();
    }

    /** Logs in from the login screen and opens the main screen it starts. */
    public static ActMain login(String account, String passwd) {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        typeLogin(login, account, passwd);
        // ActLogin finishes once its login succeeds. The intent it started is replayed into
        // ActMain so the new screen gets the same extras.
        waitFor(login::isFinishing);
        Intent it = Shadows.shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(ActMain.class, it).setup().get();
    }

    /** The texts of the visible views, in screen order. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // An invisible or gone view hides its whole subtree, so the recursion stops here.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // An empty field falls back to its hint, so unfilled inputs still contribute text.
            CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (s != null && s.length() > 0) {
                sb.append(s).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(texts(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Draws the activity's window into a PNG (needs native graphics). */
    public static void savePng(Activity act, String file) throws Exception {
        View root = act.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap refuses a zero width or
        // height.
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
