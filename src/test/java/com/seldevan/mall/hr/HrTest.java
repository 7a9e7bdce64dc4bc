/*
 * Drives staff management from the third tab, and binding the owner's own WeChat from the fourth.
 * Before each test, open logs in as the owner, opens ActHr and waits for its two staff rows. The
 * helpers search accounts, press rows, open the clerk's ActWorker page and answer whichever
 * AlertDialog was shown last. Results are checked both on screen and in the server's worker and
 * user records. The category and password tests log out and back in as the clerk to prove that the
 * stored change takes effect.
 */
package com.seldevan.mall.hr;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bbgserver.BbgServer;

import com.bianbiangou.mall.R;
import com.seldevan.mall.AppTestBase;
import com.seldevan.mall.activity.ActMain;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Staff: tab 3 → ActHr → ActWorker; own WeChat. */
public class HrTest extends AppTestBase {

    /**
     * open() sets main, hr and lv before every test.
     */
    private ActMain main;
    private ActHr hr;
    private ListView lv;

    @Before
    public void open() {
        main = login(OWNER, PASSWD);
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.mt3_hr).performClick();
        hr = Robolectric.buildActivity(ActHr.class, shadowOf(main).getNextStartedActivity()).setup().get();
        lv = hr.findViewById(R.id.id_hr_lv_workers);
        // Two rows are expected: the owner and one clerk.
        waitFor(() -> lv.getCount() == 2);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String msg() {
        // Returns an empty string when there is no dialog, so callers can compare it without a
        // null check.
        return dialog() == null ? "" : shadowOf(dialog()).getMessage().toString();
    }

    private static void set(AlertDialog d, int id, String s) {
        ((TextView) d.findViewById(id)).setText(s);
    }

    private AlertDialog search(String username) {
        ((TextView) hr.findViewById(R.id.ash_et_username)).setText(username);
        // Remembers the current dialog so that the wait below ends only on a new one that has left
        // the loading stage.
        AlertDialog before = dialog();
        hr.findViewById(R.id.ash_bt_search).performClick();
        waitFor(() -> dialog() != before && !msg().startsWith("加载"));
        return dialog();
    }

    private void longPress(int row) {
        // Calls the listener directly with the row as both position and id, passing no view.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, row);
    }

    private ActWorker worker() {
        // Row 1 is the clerk, since the owner's row cannot be opened.
        lv.performItemClick(null, 1, 1);
        ActWorker w = Robolectric.buildActivity(ActWorker.class, shadowOf(hr).getNextStartedActivity()).setup().get();
        // The detail has loaded once the account line shows the clerk's number.
        waitFor(() -> texts(w.findViewById(R.id.haw_tv_account)).equals("13800000001\n"));
        return w;
    }

    private JSONObject rec(long uid) {
        // Looks the record up by uid, the user id.
        return server.store().first("workers", "uid", uid);
    }

    @Test
    public void listsStaffOwnerFirstAndNotEditable() {
        // The owner's row comes first and has no job line, while the clerk's row shows a job title
        // and a score.
        assertTrue(texts(lv).startsWith("王店长\n评分\n5\n李店员\n营业员\n评分\n3\n"));
        lv.performItemClick(null, 0, 0);
        assertEquals("店长不可修改", getTextOfLatestToast());
    }

    @Test
    public void hiresNewUser() throws Exception {
        AlertDialog d = search("13811112222");
        set(d, R.id.hda_et_name, "新员工");
        set(d, R.id.hda_et_tel, "138 1111 2222");
        ((Spinner) d.findViewById(R.id.hda_sp_job)).setSelection(1);
        click(d, BUTTON_POSITIVE);
        waitFor(() -> lv.getCount() == 3);
        // Hiring creates a user whose account is the searched number. Its worker record gets the
        // job and perm that spinner index 1 maps to.
        JSONObject w = rec(server.store().first("users", "account", "13811112222").getLong("id"));
        assertEquals("3 7", w.getInt("job") + " " + w.getInt("perm"));
        // After the hire, hr starts another activity with extra A set to 2.
        assertEquals(2, shadowOf(hr).getNextStartedActivity().getIntExtra("A", -1));
    }

    @Test
    public void hireRefusesAsChecked() {
        hr.findViewById(R.id.ash_bt_search).performClick();
        assertEquals("请输入要查找的账号", getTextOfLatestToast());
        // The searched account already belongs to this mall's staff.
        search("13800000001");
        assertEquals("“李店员3”已是您的员工", msg());
        // With this record added, the next search reports the account as working at another mall.
        server.store().add("workers", BbgServer.o("uid", 1004, "fk", 102, "job", 2, "perm", 3, "status", 1));
        search("13900000002");
        assertEquals("该用户已在其他商城任职", msg());
        hr.findViewById(R.id.ash_bt_new).performClick();
        AlertDialog d = dialog();
        // The checks run in order, account then name then phone, and each tap reports the first
        // one that fails.
        click(d, BUTTON_POSITIVE);
        assertEquals("账号不能为空", getTextOfLatestToast());
        set(d, R.id.hda_et_account, "13811112222");
        click(d, BUTTON_POSITIVE);
        assertEquals("名称不能为空", getTextOfLatestToast());
        set(d, R.id.hda_et_name, "新员工");
        set(d, R.id.hda_et_tel, "12345");
        click(d, BUTTON_POSITIVE);
        assertEquals("电话号码有误", getTextOfLatestToast());
        // None of the refused attempts created a user.
        assertNull(server.store().first("users", "account", "13811112222"));
    }

    @Test
    public void bindsExistingUser() throws Exception {
        AlertDialog d = search("13900000001");
        ((Spinner) d.findViewById(R.id.hda_sp_job)).setSelection(2);
        click(d, BUTTON_POSITIVE);
        waitFor(() -> lv.getCount() == 3);
        // 13900000001 is user 1003. It is bound without creating a user, and spinner index 2 gives
        // the pair 4 3.
        assertEquals("4 3", rec(1003).getInt("job") + " " + rec(1003).getInt("perm"));
    }

    @Test
    public void firesStaff() {
        longPress(1);
        // The neutral button of the long-press menu asks to confirm firing the worker by name.
        click(dialog(), BUTTON_NEUTRAL);
        assertEquals("确定解雇员工：李店员", msg());
        click(dialog(), BUTTON_POSITIVE);
        waitFor(() -> lv.getCount() == 1);
        // The record is kept with status 5, and the list no longer shows it.
        assertEquals(5, rec(1002).optInt("status"));
        assertEquals("员工已解雇", getTextOfLatestToast());
    }

    @Test
    public void callsStaff() {
        // The permission is granted first so that tapping call starts the call intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        longPress(1);
        click(dialog(), BUTTON_POSITIVE);
        Intent it = shadowOf(hr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13800000001", it.getAction() + " " + it.getDataString());
    }

    @Test
    public void showsDetail() {
        ActWorker w = worker();
        assertEquals("查看店铺、统计\n", texts(w.findViewById(R.id.haw_tv_perm)));
        assertEquals("美食", ((ListView) w.findViewById(R.id.hai_lv)).getAdapter().getItem(0).toString());
    }

    @Test
    public void setsJobAndPerm() throws Exception {
        ActWorker w = worker();
        w.findViewById(R.id.haw_tv_set_job_perm).performClick();
        AlertDialog d = dialog();
        ((Spinner) d.findViewById(R.id.hdjp_sp_job)).setSelection(1);
        // Idles the looper so the job change is handled before the boxes are set. The stored pair
        // then reflects both changes.
        ShadowLooper.idleMainLooper();
        ((CheckBox) d.findViewById(R.id.hdjp_cb_set_shop)).setChecked(false);
        ((CheckBox) d.findViewById(R.id.hdjp_cb_set_sn)).setChecked(true);
        click(d, BUTTON_POSITIVE);
        waitFor(() -> !d.isShowing());
        assertEquals("3 11", rec(1002).getInt("job") + " " + rec(1002).getInt("perm"));
        assertEquals("查看店铺、订单流转、统计\n", texts(w.findViewById(R.id.haw_tv_perm)));
        // The page sets RESULT_OK after a change.
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
    }

    @Test
    public void assignsCategoriesAfterTheShopTabSeenAtNextLogin() throws Exception {
        // The shop tab adds its "add category" cell to the mall's category list.
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(1).select();
        // The shop tab adds its add-category cell, making four entries. The wait makes sure that
        // cell is present before the picker opens.
        waitFor(() -> BeanMall.getIns().getListShopCata() != null && BeanMall.getIns().getListShopCata().size() == 4);
        ActWorker w = worker();
        w.findViewById(R.id.hai_tv_set).performClick();
        waitFor(() -> dialog() != null && dialog().getListView() != null);
        // The picker offers three entries, so the add-category cell is left out.
        assertEquals(3, dialog().getListView().getCount());
        // Item 1 is added to the clerk's existing category 11, giving 11,12.
        shadowOf(dialog()).clickOnItem(1);
        click(dialog(), BUTTON_POSITIVE);
        waitFor(() -> "分类已设置".equals(getTextOfLatestToast()));
        assertEquals("11,12", rec(1002).getString("cids"));
        AppContext.config.loginOut(w);
        login("13800000001", PASSWD);
        // Logging in as the clerk loads the assigned categories from the record.
        assertEquals("11,12", BeanMall.getIns().getMcids());
    }

    @Test
    public void savesCategoriesBeforeTheDetailCame() throws Exception {
        JSONObject rec = rec(1002);
        // With its record removed, the detail page loads without any worker data. The record is
        // put back before saving.
        server.store().t("workers").remove(rec);
        lv.performItemClick(null, 1, 1);
        ActWorker w = Robolectric.buildActivity(ActWorker.class, shadowOf(hr).getNextStartedActivity()).setup().get();
        // Lets the detail request finish against the table that lacks the record.
        waitFor(() -> true);
        server.store().t("workers").add(rec);
        w.findViewById(R.id.hai_tv_set).performClick();
        waitFor(() -> dialog() != null && dialog().getListView() != null);
        shadowOf(dialog()).clickOnItem(1);
        click(dialog(), BUTTON_POSITIVE);
        ListView cats = w.findViewById(R.id.hai_lv);
        waitFor(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 1);
        // The same object is back in the table, so the save writes cids into it. Only 12 is
        // stored, since the page never received the earlier 11.
        assertEquals("12", rec.getString("cids"));
    }

    @Test
    public void resetsPasswordThatThenLogsIn() {
        // The password is changed away from PASSWD first, so the later login with PASSWD succeeds
        // only because of the reset.
        BbgServer.put(server.store().get("users", 1002), "passwd", "654321");
        ActWorker w = worker();
        w.findViewById(R.id.haw_tv_reset_passwd).performClick();
        click(dialog(), BUTTON_POSITIVE);
        waitFor(() -> msg().equals("密码已重置"));
        AppContext.config.loginOut(w);
        login("13800000001", PASSWD);
        // The login that follows is the clerk's, uid 1002.
        assertEquals(1002, AppContext.uid);
    }

    /** Tab 4 → bind my WeChat, for the logged-in uid. */
    @Test
    public void bindsOwnWechat() {
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.mt4_bt_bind_wx).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        ActivityController<ActBindWx> c = Robolectric.buildActivity(ActBindWx.class, it).setup();
        TextView link = c.get().findViewById(R.id.fa_tv_link);
        // The link carries the owner's uid 1001 in its sid.
        waitFor(() -> texts(link).contains("sid=0@@@5@@@1001@@@201&"));
        // Setting the nickname on the server stands for a binding done outside the app.
        BbgServer.put(server.store().get("users", 1001), "nickname", "小王");
        // 复制链接去绑定后回到此页，或再打开此页：显示绑定的账号
        c.get().findViewById(R.id.fa_bt_copy).performClick();
        // Pausing and resuming is the same as coming back after copying the link.
        c.pause().resume();
        for (ActBindWx b : new ActBindWx[] {c.get(), Robolectric.buildActivity(ActBindWx.class, it).setup().get()}) {
            TextView nick = b.findViewById(R.id.fa_tv_account);
            // Both the resumed page and a newly opened one must show the nickname, with its
            // container visible.
            waitFor(() -> texts(nick).equals("小王\n") && ((View) nick.getParent()).isShown());
        }
    }
}
