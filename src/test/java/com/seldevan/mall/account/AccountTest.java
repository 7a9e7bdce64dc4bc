/*
 * Account tests run end to end against the local server. They cover logging in from the form and
 * starting from a stored login. They also cover registering a user and mall after the server
 * reports an unknown account, and switching accounts from the settings tab. Private helpers chain
 * these steps: toRegist walks the login and marketer dialogs, regist and registMall fill the two
 * registration forms, and switchAccount logs out through the fourth tab. The assertions read
 * BeanMall's singleton, AppContext.uid and the server's store directly. The push client is
 * shadowed so the alias the app sets can be checked.
 */
package com.seldevan.mall.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bianbiangou.mall.R;
import com.seldevan.mall.AppTestBase;
import com.seldevan.mall.activity.ActLogin;
import com.seldevan.mall.activity.ActMain;
import com.seldevan.mall.activity.ActRegist;
import com.seldevan.mall.activity.ActRegistNext;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;

import java.lang.reflect.Field;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log in, stay logged in, register (942, marketer, user, mall), switch account. */
@Config(shadows = AccountTest.ShadowJPush.class)
public class AccountTest extends AppTestBase {

    /** Keeps the alias the app last gave the push client. */
    @Implements(JPushInterface.class)
    public static class ShadowJPush {
        /**
         * Static, so it holds the last alias across the whole test class; the switch test resets
         * it to null first.
         */
        static String alias;

        @Implementation
        protected static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback cb) {
            ShadowJPush.alias = alias;
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The mall's fields as BeanMall holds them. */
    private static String mall() {
        BeanMall m = BeanMall.getIns();
        // The order is id, name, uid, job, mcids, fid, wxid, tag, status and hasPerm(4). The
        // owner's string therefore reads id 101, uid 1001, job 0, mcids null, fid 201, wxid 202,
        // tag 2, status 1 and hasPerm(4) true.
        return m.getId() + " " + m.getName() + " uid" + m.getUid() + " job" + m.getJob() + " " + m.getMcids() + " "
                + m.getFid() + " " + m.getWxid() + " tag" + m.getTag() + " st" + m.getStatus() + " " + m.hasPerm(4);
    }

    @Test
    public void loginOpensMainOnFourTabs() {
        ActMain main = login(OWNER, PASSWD);
        assertEquals("101 幸福里商城 uid1001 job0 null 201 202 tag2 st1 true", mall());
        assertEquals(1001, AppContext.uid);
        TabLayout tabs = main.findViewById(R.id.am_tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
            // Selecting a tab only queues the fragment transaction; idling the looper commits it,
            // so the tagged fragment exists and is visible.
            tabs.getTabAt(i).select();
            ShadowLooper.idleMainLooper();
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab" + i).isVisible());
        }
        assertEquals("订单 店铺 后台 设置 ", titles.toString());
        // Shop data and categories arrive later through requests, so the test waits for both
        // before reading the tel.
        waitFor(() -> BeanMall.getIns().isInited() && BeanMall.getIns().isShopCataInited());
        assertEquals("029-88886666", BeanMall.getIns().getTel());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsServerMsg() {
        ActLogin act = Robolectric.buildActivity(ActLogin.class).setup().get();
        // A single space counts as empty, so the form trims before checking. These toasts come
        // without any request, so no waiting is needed.
        typeLogin(act, " ", PASSWD);
        assertEquals("账号不能为空", toast());
        typeLogin(act, OWNER, " ");
        assertEquals("密码不能为空", toast());
        typeLogin(act, OWNER, "654321");
        // The wrong password needs the server, so the test waits for its message; afterwards the
        // screen stays open and no mall is set.
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(act.isFinishing());
        assertEquals(0, BeanMall.getIns().getId());
    }

    @Test
    public void storedLoginLogsInAtStart() throws Exception {
        login("13800000001", PASSWD);
        // The app starts again: memory is gone, the stored login stays.
        Field ins = BeanMall.class.getDeclaredField("ins");
        // Clearing BeanMall's private ins and AppContext.uid leaves only the stored login, which
        // Application.onCreate reads back.
        ins.setAccessible(true);
        ins.set(null, null);
        AppContext.uid = 0;
        RuntimeEnvironment.getApplication().onCreate();
        // This is asserted right after onCreate with no waitFor, so the mall must be restored
        // without waiting for the server. This staff login has job 2, mcids 11 and hasPerm(4)
        // false.
        assertEquals("101 幸福里商城 uid1002 job2 11 201 202 tag2 st1 false", mall());
        ActLogin act = Robolectric.buildActivity(ActLogin.class).setup().get();
        // With a stored login, ActLogin finishes in onCreate and starts ActMain with isAutoLogin
        // set.
        assertTrue(act.isFinishing());
        Intent it = Shadows.shadowOf(act).getNextStartedActivity();
        assertTrue(it.getBooleanExtra("isAutoLogin", false));
        Robolectric.buildActivity(ActMain.class, it).setup();
        assertEquals(1002, AppContext.uid);
    }

    /** A login the server answers with 942, the two dialogs (marketer checks), the screen started. */
    private static Intent toRegist(ActLogin act, String account, String passwd) {
        typeLogin(act, account, passwd);
        // The first dialog appears only after the server answers, hence the wait on its message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "账号未注册，现在注册吗？"
                .equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dm = ShadowAlertDialog.getLatestAlertDialog();
        EditText et = (EditText) Shadows.shadowOf(dm).getView();
        dm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty number is refused before any request, so the toast is checked at once.
        assertEquals("推广员编号不能为空", toast());
        et.setText("M009");
        dm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "推广员编号不存在".equals(toast()));
        // An unknown number keeps the dialog open for another try.
        assertTrue(dm.isShowing());
        et.setText("M001");
        dm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dm.isShowing());
        Intent it = Shadows.shadowOf(act).getNextStartedActivity();
        // Marketer M001 resolves to id 501, which is passed under extra key 1 and later stored as
        // the mall's marketterId.
        assertEquals(501, it.getLongExtra("1", 0));
        return it;
    }

    /** ActRegist: fills the form and taps register. */
    private static void regist(ActRegist reg, String account, String passwd, String repasswd) {
        type(reg, R.id.id_register_username, account);
        type(reg, R.id.id_register_password, passwd);
        type(reg, R.id.id_register_repassword, repasswd);
        reg.findViewById(R.id.id_register).performClick();
    }

    /** ActRegistNext: name and tel checks, then the mall is registered; returns it. */
    private JSONObject registMall(Intent it, String name) {
        // The controller is built first so that its activity's LocationManager can be given a fix
        // before setup runs onCreate.
        var c = Robolectric.buildActivity(ActRegistNext.class, it);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.25);
        fix.setLongitude(108.9);
        Shadows.shadowOf(c.get().getSystemService(LocationManager.class)).simulateLocation(fix);
        ActRegistNext next = c.setup().get();
        next.findViewById(R.id.act_register_next_apply).performClick();
        assertEquals("店铺名称不能为空", toast());
        type(next, R.id.act_register_next_name, name);
        // A ten-digit number without an area code is refused; the area-coded number typed next
        // passes.
        type(next, R.id.arn_et_tel, "1380000000");
        next.findViewById(R.id.act_register_next_apply).performClick();
        assertEquals("电话号码不合法", toast());
        type(next, R.id.arn_et_tel, "029-88881234");
        next.findViewById(R.id.act_register_next_apply).performClick();
        waitFor(next::isFinishing);
        assertEquals("申请已提交", toast());
        // The mall row is looked up by name in the server's store and must carry the marketer from
        // toRegist and the simulated fix.
        JSONObject m = server.store().first("malls", "name", name);
        assertEquals(501, m.optLong("marketterId"));
        assertEquals("029-88881234", m.optString("tel"));
        assertEquals("34.25 108.9", m.opt("lat") + " " + m.opt("lng"));
        return m;
    }

    @Test
    public void newAccountRegistersUserAndMallThenLogsIn() {
        ActLogin act = Robolectric.buildActivity(ActLogin.class).setup().get();
        Intent it = toRegist(act, "13600000000", "abc123");
        assertEquals(ActRegist.class.getName(), it.getComponent().getClassName());
        ActRegist reg = Robolectric.buildActivity(ActRegist.class, it).setup().get();
        regist(reg, "13600000000", "", "");
        assertEquals("密码不能为空", toast());
        regist(reg, "13600000000", "abc123", "abc124");
        assertEquals("两次输入的密码不一致", toast());
        regist(reg, "13600000000", "abc123", "abc123");
        waitFor(reg::isFinishing);
        assertEquals("注册成功", toast());
        // Registration itself sets AppContext.uid to the new user's id, which is read back from
        // the server's users table.
        long uid = server.store().first("users", "account", "13600000000").optLong("id");
        assertEquals(uid, AppContext.uid);
        JSONObject m = registMall(Shadows.shadowOf(reg).getNextStartedActivity(), "新城商城");
        // The workers row links the new user to the new mall through fk.
        assertEquals(m.optLong("id"), server.store().first("workers", "uid", uid).optLong("fk"));
        login("13600000000", "abc123");
        // Only id, name and uid are compared, since the text is cut at " job".
        assertEquals(m.optLong("id") + " 新城商城 uid" + uid, mall().substring(0, mall().indexOf(" job")));
        assertEquals(uid, AppContext.uid);
    }

    /** Tab 4 → switch account: the stored login ends and the login screen shows its form. */
    private static ActLogin switchAccount(ActMain main) {
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.mt4_bt_switch_account).performClick();
        // Switching account finishes the main screen, resets BeanMall to its empty values and
        // starts ActLogin.
        assertTrue(main.isFinishing());
        Intent it = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ActLogin.class.getName(), it.getComponent().getClassName());
        assertTrue(mall().startsWith("0 null uid0 job-1 null "));
        ActLogin act = Robolectric.buildActivity(ActLogin.class, it).setup().get();
        // With the stored login gone, the new ActLogin stays open and shows its form instead of
        // finishing.
        assertFalse(act.isFinishing());
        assertTrue(act.findViewById(R.id.cl_bt_login).isShown());
        return act;
    }

    @Test
    public void switchAccountLetsStaffAndAUserWithoutMallLogIn() {
        // User count before the run; the last assertion uses it to prove that registering an
        // existing account adds no user row.
        int users = server.store().t("users").size();
        ShadowJPush.alias = null;
        ActMain main = login(OWNER, PASSWD);
        // The owner's alias is m followed by the mall id 101.
        assertEquals("m101", ShadowJPush.alias);
        ActLogin act = switchAccount(main);
        typeLogin(act, "13800000001", PASSWD);
        waitFor(act::isFinishing);
        main = Robolectric.buildActivity(ActMain.class, Shadows.shadowOf(act).getNextStartedActivity()).setup().get();
        assertEquals(1002, AppContext.uid);
        act = switchAccount(main);
        // 13700000000 has an account but no mall; no uid is left from the staff member.
        Intent it = toRegist(act, "13700000000", PASSWD);
        assertEquals(ActRegist.class.getName(), it.getComponent().getClassName());
        ActRegist reg = Robolectric.buildActivity(ActRegist.class, it).setup().get();
        regist(reg, "13700000000", "111111", "111111");
        // A wrong password for an account that already exists brings a dialog rather than a toast.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "该账号已存在".equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        regist(reg, "13700000000", PASSWD, PASSWD);
        waitFor(reg::isFinishing);
        // The right password reuses the existing user 1007 instead of creating one.
        assertEquals(1007, AppContext.uid);
        JSONObject m = registMall(Shadows.shadowOf(reg).getNextStartedActivity(), "吴家商城");
        assertEquals(m.optLong("id"), server.store().first("workers", "uid", 1007L).optLong("fk"));
        assertEquals(users, server.store().t("users").size());
        login("13700000000", PASSWD);
        assertEquals(m.optLong("id"), BeanMall.getIns().getId());
        // The alias follows the newly logged-in mall.
        assertEquals("m" + m.optLong("id"), ShadowJPush.alias);
    }
}
