/*
 * Runs the third tab of the main screen under Robolectric against the test server and checks both
 * the views and the server's stored records. Tests log in as an owner or a worker, pick the tab,
 * and then drive the open/rest radios and the screens the tab launches: mall info, promotions,
 * links, instructions and the post switch. The helpers share state: login sets main, tab3 sets
 * tab, and open sets started and scr. So tab3 must run before open, and later waits on scr or
 * results sent through started rely on the last open. Dialogs are always reached as the latest
 * shown alert, and each tap idles the main looper so click handlers and posted work have run
 * before an assertion.
 */
package com.seldevan.mall.backoffice;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import bbgserver.BbgServer;

import com.bianbiangou.mall.R;
import com.seldevan.mall.AppTestBase;
import com.seldevan.mall.activity.ActInstruction;
import com.seldevan.mall.activity.ActMain;
import com.seldevan.mall.activity.ActMallAct;
import com.seldevan.mall.activity.ActMallInfo;
import com.seldevan.mall.activity.ActMallLink;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.post.ActPost;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Tab 3: mall info, open or rest, edit the mall, promotions, links, instructions, post switch. */
public class BackOfficeTest extends AppTestBase {

    /**
     * Main activity returned by login; every entry tap and started-activity check goes through it.
     */
    ActMain main;
    /**
     * Root view of the tab fragment, looked up again by each tab3 call because the fragment view
     * is created only after selection.
     */
    View tab;
    /**
     * Intent captured by the last open, kept so a result can be delivered back to main against
     * that same request.
     */
    Intent started;
    Activity scr;
    /**
     * Process-wide mall bean; tests poll its status and post flag to know when a server round trip
     * has reached the app.
     */
    BeanMall bm = BeanMall.getIns();

    /**
     * Selects tab index 2 and finds its fragment under the tag "tab2". The looper is idled first
     * because the fragment transaction is committed asynchronously, and the lookup would miss it
     * otherwise.
     */
    void tab3() {
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        tab = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        // Blocks until the mall bean is loaded, so the title and radios already show server data
        // when assertions run.
        waitFor(bm::isInited);
    }

    void owner() {
        main = login(OWNER, PASSWD);
        tab3();
    }

    /**
     * Clicks a tab entry, asserts the started intent targets cls, then builds that activity from
     * the very same intent so its extras arrive. Returns the new screen's decor view for field
     * lookups.
     */
    View open(int id, Class<? extends Activity> cls) {
        tab.findViewById(id).performClick();
        started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        scr = Robolectric.buildActivity(cls, started).setup().get();
        return scr.getWindow().getDecorView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(View v, int id, String s) {
        ((TextView) v.findViewById(id)).setText(s);
    }

    static boolean on(View v, int id) {
        return ((CompoundButton) v.findViewById(id)).isChecked();
    }

    /**
     * Idling after the click lets toasts, dialogs and posted UI work appear before the caller
     * inspects them.
     */
    static void tap(View v, int id) {
        v.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only the most recently shown alert is returned, so callers must finish with one dialog
     * before another opens.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int which) {
        press(dialog(), which);
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static View view(AlertDialog d) {
        return Shadows.shadowOf(d).getView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Mall record 101 in the fake store, which is what the logged-in account edits; promotion rows
     * point at it with fk 101.
     */
    JSONObject mall() {
        return server.store().get("malls", 101);
    }

    /**
     * The hours, notice, post and link entries must all share the given visibility: VISIBLE for
     * the owner, GONE for a worker.
     */
    void capEntries(int vis) {
        for (int id : new int[] {R.id.mt3_hr, R.id.mt3_notice, R.id.mt3_post, R.id.mt3_wechat}) {
            assertEquals(vis, tab.findViewById(id).getVisibility());
        }
    }

    @Test
    public void tabShowsLoadedMallAndOwnerEntries() throws Exception {
        main = login(OWNER, PASSWD);
        // The store is changed after login but before tab3, so the tab's load reads status 2
        // (shown as rest) and the new name.
        mall().put("status", 2).put("name", "幸福里二店");
        tab3();
        assertEquals("幸福里二店", text(tab, R.id.wtb_tv_title));
        assertTrue(on(tab, R.id.mt3_rb_rest) && !on(tab, R.id.mt3_rb_open));
        capEntries(View.VISIBLE);
    }

    @Test
    public void workerSeesNoCapEntriesNorMallInfo() {
        main = login("13800000001", PASSWD);
        tab3();
        assertTrue(on(tab, R.id.mt3_rb_open));
        capEntries(View.GONE);
        // A worker tapping the name gets the permission toast, and no activity is started.
        tap(tab, R.id.mt3_name);
        assertEquals("需要店长权限", toast());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void restWithNoticeThenOpen() {
        owner();
        tap(tab, R.id.mt3_rb_rest);
        // The rest dialog's content view is the notice text field itself.
        TextView et = (TextView) view(dialog());
        et.setText("店内装修");
        press(BUTTON_POSITIVE);
        // Waits for both the local bean and the stored record, because they change at different
        // points of the round trip.
        waitFor(() -> bm.getStatus() == 2 && "店内装修".equals(mall().opt("alertRest")));
        // Tapping rest while already resting opens no new dialog, so the latest alert stays the
        // same instance.
        AlertDialog d = dialog();
        tap(tab, R.id.mt3_rb_rest);
        assertSame(d, dialog());
        tap(tab, R.id.mt3_rb_open);
        // Declining the open confirmation keeps rest checked; the radio never shows a state the
        // server has not accepted.
        press(BUTTON_NEGATIVE);
        assertTrue(on(tab, R.id.mt3_rb_rest) && !on(tab, R.id.mt3_rb_open));
        tap(tab, R.id.mt3_rb_open);
        press(BUTTON_POSITIVE);
        waitFor(() -> bm.getStatus() == 1 && mall().optInt("status") == 1);
        // 预填上次的公告；空白发 null
        tap(tab, R.id.mt3_rb_rest);
        // The dialog is prefilled with the notice saved earlier; sending only spaces then removes
        // alertRest from the record.
        et = (TextView) view(dialog());
        assertEquals("店内装修", et.getText().toString());
        et.setText("  ");
        press(BUTTON_POSITIVE);
        waitFor(() -> bm.getStatus() == 2);
        assertFalse(mall().has("alertRest"));
        // 服务器拒绝、或按返回键关掉对话框：单选框回到商城的状态
        server.on("set_status_mer", rq -> BbgServer.fail("忙"));
        tap(tab, R.id.mt3_rb_open);
        press(BUTTON_POSITIVE);
        waitFor(() -> on(tab, R.id.mt3_rb_rest) && !on(tab, R.id.mt3_rb_open));
        tap(tab, R.id.mt3_rb_open);
        // Cancel takes the back-key path rather than the negative button and must also put the
        // radio back.
        dialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(on(tab, R.id.mt3_rb_rest) && !on(tab, R.id.mt3_rb_open));
    }

    @Test
    public void editMallRefusesBadInputThenSaves() {
        owner();
        View v = open(R.id.mt3_name, ActMallInfo.class);
        // Seeded values as shown on open: phone, base 3, ratio 5 and the coordinates.
        assertEquals("029-88886666 3 5 34.26,108.94", text(v, R.id.ami_et_tel) + " " + text(v, R.id.mi_et_base)
                + " " + text(v, R.id.mi_et_radio) + " " + text(v, R.id.ami_tv_latlng));
        assertTrue(on(v, R.id.ami_cb_offline) && on(v, R.id.ami_cb_wechat) && !on(v, R.id.ami_cb_ali));
        // 拒绝：空名、错号、比例 > 100
        type(v, R.id.ami_et_name, " ");
        // The title bar's right text is the save action; each refusal below is a toast, and
        // nothing reaches the server.
        tap(v, R.id.wtb_tv_right);
        assertEquals("商城名称不能为空", toast());
        type(v, R.id.ami_et_name, "幸福里新城");
        type(v, R.id.ami_et_tel, "12345");
        tap(v, R.id.wtb_tv_right);
        assertEquals("电话号码不合法", toast());
        type(v, R.id.ami_et_tel, "13912345678");
        type(v, R.id.mi_et_radio, "100.5");
        tap(v, R.id.wtb_tv_right);
        assertEquals("比例不能超过100", toast());
        assertEquals("幸福里商城", mall().opt("name"));
        // Ticking the third payment box alongside offline and wechat is stored as payMethod 7.
        tap(v, R.id.ami_cb_ali);
        // The ratio is entered as a percent: 12.5 is stored as 0.125. An empty base removes
        // taxBase from the record.
        type(v, R.id.mi_et_radio, "12.5");
        type(v, R.id.mi_et_base, "");
        tap(v, R.id.wtb_tv_right);
        // The screen finishes only after a successful save, so waiting on it marks the end of the
        // request.
        waitFor(scr::isFinishing);
        assertEquals("修改成功", toast());
        JSONObject m = mall();
        assertEquals("幸福里新城 13912345678 7 0.125 false", m.opt("name") + " " + m.opt("tel") + " "
                + m.opt("payMethod") + " " + m.opt("taxRadio") + " " + m.has("taxBase"));
        // Returns RESULT_OK to main for the captured intent, after which the tab title shows the
        // new name.
        Shadows.shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals("幸福里新城", text(tab, R.id.wtb_tv_title));
    }

    @Test
    public void mallInfoTakesTheDevicePosition() {
        owner();
        ShadowLocationManager lm = Shadows.shadowOf(main.getSystemService(LocationManager.class));
        // With both providers off, the tap only toasts and leaves the shown coordinates unchanged.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        View v = open(R.id.mt3_name, ActMallInfo.class);
        tap(v, R.id.ami_tv_get_latlng);
        assertEquals("没有可用的位置提供器", toast());
        assertEquals("34.26,108.94", text(v, R.id.ami_tv_latlng));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(34.27);
        fix.setLongitude(108.95);
        // Feeds a network fix to the shadow manager, which the next tap reads and shows as
        // "34.27,108.95".
        lm.simulateLocation(fix);
        tap(v, R.id.ami_tv_get_latlng);
        assertEquals("34.27,108.95", text(v, R.id.ami_tv_latlng));
        tap(v, R.id.wtb_tv_right);
        waitFor(scr::isFinishing);
        // Latitude and longitude are saved as separate fields, and reopening the screen shows the
        // saved pair.
        assertEquals("34.27 108.95", mall().opt("lat") + " " + mall().opt("lng"));
        v = open(R.id.mt3_name, ActMallInfo.class);
        assertEquals("34.27,108.95", text(v, R.id.ami_tv_latlng));
    }

    /**
     * Start of today plus days, using local calendar arithmetic. For example, mid(0) is today's
     * midnight, and mid(11) - 1 is the last millisecond of the tenth day ahead.
     */
    static long mid(int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(MyUtils.getTodayBegin());
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /**
     * Opens the date picker from the field, sets it to the day mid(days) falls on, and confirms on
     * the picker itself, since it is now the latest dialog.
     */
    static void pick(View dv, int id, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mid(days));
        tap(dv, id);
        DatePickerDialog dp = (DatePickerDialog) dialog();
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        press(dp, BUTTON_POSITIVE);
    }

    /**
     * Renders the row with no recycled view, so the text reflects the adapter's current data.
     */
    static String row(ListView lv, int i) {
        return texts(lv.getAdapter().getView(i, null, lv));
    }

    static String days(int b, int e) {
        return MyUtils.getFormatDateNoTime(mid(b)) + "\n 至 \n" + MyUtils.getFormatDateNoTime(mid(e)) + "\n";
    }

    /**
     * Compact summary of a stored promotion: type, begin, end, point and num.
     */
    String act(long id) {
        JSONObject a = server.store().get("acts", id);
        return a.opt("type") + " " + a.opt("timeBegin") + " " + a.opt("timeEnd") + " " + a.optJSONObject("tip")
                .opt("point") + " " + a.optJSONObject("tip").opt("num");
    }

    @Test
    public void promotionsListOnlyOneAndDelete() throws Exception {
        owner();
        // Adds a future promotion beside the seeded current one; the list shows it second, marked
        // "新", for days 30 to 40.
        server.store().add("acts", new JSONObject("{fk:101,type:258,tip:{point:2000,num:300}}")
                .put("timeBegin", mid(30)).put("timeEnd", mid(40)));
        View v = open(R.id.mt3_act, ActMallAct.class);
        ListView lv = v.findViewById(R.id.id_shop_act_now);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("满¥50减¥5\n" + days(-3, 27), row(lv, 0));
        assertEquals("新\n每满¥20减¥3\n" + days(30, 40), row(lv, 1));
        // Adding is refused while a current promotion exists.
        tap(v, R.id.wtb_tv_right);
        assertEquals("只能有一个当前促销", toast());
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        press(BUTTON_NEGATIVE);
        press(BUTTON_POSITIVE);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // Deleting row 0 removes the seeded current promotion, id 1, from the store.
        assertNull(server.store().get("acts", 1));
    }

    @Test
    public void promotionAddAndEditWithDates() throws Exception {
        owner();
        // With the table cleared, the new promotion is the only one and is read back as id 1.
        server.store().t("acts").clear();
        View v = open(R.id.mt3_act, ActMallAct.class);
        ListView lv = v.findViewById(R.id.id_shop_act_now);
        tap(v, R.id.wtb_tv_right);
        AlertDialog d = dialog();
        View dv = view(d);
        tap(dv, R.id.dsa_rb_sub);
        type(dv, R.id.dsa_et_sub_point, "100");
        type(dv, R.id.dsa_et_sub_num, "10");
        tap(dv, R.id.id_dialog_shop_act_new);
        pick(dv, R.id.wq_et_time_begin, 1);
        pick(dv, R.id.wq_et_time_end, 10);
        press(d, BUTTON_POSITIVE);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // Expected record: type 0x101 (printed as 257), begin mid(1), and end mid(11) - 1 so the
        // picked end day 10 is included in full; 100 and 10 are stored times 100.
        String added = 0x101 + " " + mid(1) + " " + (mid(11) - 1) + " 10000 1000";
        assertEquals(added, act(1));
        assertEquals("新\n满¥100减¥10\n" + days(1, 10), row(lv, 0));
        // 拒绝：结束早于开始
        lv.performItemClick(null, 0, 0);
        d = dialog();
        dv = view(d);
        // An end day of 0 is before the begin day 1, so the save is refused and both the record
        // and the row stay as added.
        pick(dv, R.id.wq_et_time_end, 0);
        press(d, BUTTON_POSITIVE);
        assertEquals("开始时间须早于结束时间", toast());
        assertEquals(added, act(1));
        String shown = "新\n满¥100减¥10\n" + days(1, 10);
        assertEquals(shown, row(lv, 0));
        // 改类型后取消，或服务器拒绝保存：列表不变
        lv.performItemClick(null, 0, 0);
        tap(view(dialog()), R.id.dsa_rb_discount);
        press(BUTTON_NEGATIVE);
        assertEquals(shown, row(lv, 0));
        JSONObject a = server.store().get("acts", 1);
        // Removing the stored row makes the server answer "活动不存在"; the list keeps its row, and the
        // record is put back afterwards.
        server.store().t("acts").remove(a);
        lv.performItemClick(null, 0, 0);
        type(view(dialog()), R.id.dsa_et_sub_point, "200");
        press(BUTTON_POSITIVE);
        waitFor(() -> "活动不存在".equals(toast()));
        assertEquals(shown, row(lv, 0));
        server.store().t("acts").add(a);
        lv.performItemClick(null, 0, 0);
        d = dialog();
        dv = view(d);
        tap(dv, R.id.dsa_rb_discount);
        type(dv, R.id.dsa_et_discout_point, "30");
        type(dv, R.id.dsa_et_discout_num, "8.5");
        tap(dv, R.id.id_dialog_shop_act_new);
        pick(dv, R.id.wq_et_time_end, 3);
        press(d, BUTTON_POSITIVE);
        // After switching to discount the type becomes 0; 30 becomes 3000, 8.5 becomes 850, end
        // day 3 becomes mid(4) - 1, and begin stays mid(1).
        waitFor(() -> act(1).equals("0 " + mid(1) + " " + (mid(4) - 1) + " 3000 850"));
        assertEquals("满¥30打8.5折\n" + days(1, 3), row(lv, 0));
    }

    @Test
    public void linksCreateCopyAndInfoLink() {
        owner();
        View v = open(R.id.mt3_wechat, ActMallLink.class);
        // Link base comes from the bbg.server system property; stored links show as base + id +
        // "#1".
        String base = System.getProperty("bbg.server") + "/bbg/wechat/index.html?";
        // The seeded mall link, id 1, is shown with its create button hidden; creating the order
        // link stores id 2 with type 88.
        waitFor(() -> text(v, R.id.aml_tv_mall).equals(base + "1#1"));
        assertEquals(View.GONE, v.findViewById(R.id.aml_bt_mall).getVisibility());
        tap(v, R.id.aml_bt_order);
        waitFor(() -> text(v, R.id.aml_tv_order).equals(base + "2#1"));
        assertEquals(View.GONE, v.findViewById(R.id.aml_bt_order).getVisibility());
        assertEquals(88, server.store().get("links", 2).opt("type"));
        ClipboardManager cbm = scr.getSystemService(ClipboardManager.class);
        // Tapping a link asks for confirmation before copying it to the clipboard.
        tap(v, R.id.aml_tv_order);
        press(BUTTON_POSITIVE);
        assertEquals(base + "2#1", cbm.getText().toString());
        // The preview wraps the typed text in an anchor to the mall link; with empty text the
        // copied anchor falls back to "进入商城".
        type(v, R.id.mw_et_link_blue, "进店看看");
        assertEquals("<a href=\"" + base + "1#1\">进店看看</a>", text(v, R.id.mw_link_blue));
        type(v, R.id.mw_et_link_blue, "");
        v.findViewById(R.id.mw_link_blue).performLongClick();
        press(BUTTON_POSITIVE);
        assertEquals("<a href=\"" + base + "1#1\">进入商城</a>", cbm.getText().toString());
        // 商城链接在此页创建：信息链接随之指向它
        server.store().t("links").clear();
        View v2 = open(R.id.mt3_wechat, ActMallLink.class);
        waitFor(() -> true);
        tap(v2, R.id.aml_bt_mall);
        waitFor(() -> text(v2, R.id.aml_tv_mall).equals(base + "1#1"));
        assertEquals("<a href=\"" + base + "1#1\">进入商城</a>", text(v2, R.id.mw_link_blue));
    }

    @Test
    public void instructionsPagesAndSiteButton() {
        owner();
        View v = open(R.id.mt3_wechat, ActMallLink.class);
                tap(v, R.id.activity_wechat_go);
        Intent go = Shadows.shadowOf(scr).getNextStartedActivity();
        // The site button opens a VIEW intent on the public platform address.
        assertEquals(Intent.ACTION_VIEW + " https://mp.weixin.qq.com/", go.getAction() + " " + go.getDataString());
        tap(v, R.id.activity_wechat_instruction);
        Intent it = Shadows.shadowOf(scr).getNextStartedActivity();
        ViewPager vp = Robolectric.buildActivity(ActInstruction.class, it).setup().get()
                .findViewById(R.id.act_instruction_ims);
        assertEquals(6, vp.getAdapter().getCount());
        assertTrue(texts(vp).contains("第1步（共6步）"));
        // Jumping without smooth scroll renders the last page at once, so its "6 of 6" text can be
        // read immediately.
        vp.setCurrentItem(5, false);
        assertTrue(texts(vp).contains("第6步（共6步）"));
    }

    @Test
    public void postSwitchOffAndOn() throws Exception {
        owner();
        View v = open(R.id.mt3_post, ActPost.class);
        // The post switch starts open; closing it asks first, and declining keeps it open.
        assertTrue(on(v, R.id.ws_rb_open));
        tap(v, R.id.ws_rb_close);
        assertEquals("确定关闭凭单", Shadows.shadowOf(dialog()).getMessage().toString());
        press(BUTTON_NEGATIVE);
        assertTrue(on(v, R.id.ws_rb_open));
        tap(v, R.id.ws_rb_close);
        press(BUTTON_POSITIVE);
        // Closing stores tagPost -1 both in the bean and on the server.
        waitFor(() -> bm.getTagPost() == -1 && mall().optInt("tagPost") == -1);
        assertEquals("设置成功", toast());
        // 按返回键关掉对话框、或服务器拒绝：开关回到原状，再点仍会询问
        tap(v, R.id.ws_rb_open);
        dialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(on(v, R.id.ws_rb_close));
        // The next opening request is refused, so the switch returns to close, and a later tap
        // still asks again.
        refuseOnce("mer/opt_function");
        tap(v, R.id.ws_rb_open);
        press(BUTTON_POSITIVE);
        waitFor(() -> on(v, R.id.ws_rb_close));
        tap(v, R.id.ws_rb_open);
        press(BUTTON_POSITIVE);
        waitFor(() -> bm.getTagPost() == 1 && mall().optInt("tagPost") == 1);
    }
}
