/*
 * Drives the main activity's second tab through Robolectric against the test server from
 * AppTestBase, checking both what the screens show and what the server stored. Every test starts
 * with tab2, which logs in and leaves main and lv pointing at the loaded shop list. The helpers
 * long-press rows, pick dialog items, press dialog buttons and build each follow-on activity from
 * the intent the previous one started. Clicks idle the main looper so that posted work runs before
 * the asserts. result hands a child activity's result back to its parent, so the parent reloads
 * before the list is checked again.
 */
package com.seldevan.mall.shop;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.*;

import bbgserver.BbgServer;

import com.bianbiangou.mall.R;
import com.seldevan.mall.AppTestBase;
import com.seldevan.mall.activity.ActMain;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.hr.ActBindWx;

import java.net.URLEncoder;

import net.duohuo.dhroid.view.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Tab 2's shops (美食: 一品茶饮 applying, 川味小馆, 甜心面包) and the screens they open. */
public class ShopTest extends AppTestBase {

    /**
     * Set by tab2. Every helper that reads lv or the title bar needs tab2 to have run first.
     */
    ActMain main;
    ListView lv;

    /**
     * Waits on the adapter having at least one row, not just on the view existing, because the
     * rows arrive from the server after the tab is shown.
     */
    void tab2(String account) {
        main = login(account, PASSWD);
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(1).select();
        waitFor(() -> main.findViewById(R.id.id_goods_list) != null);
        // The inner list of the pull-to-refresh wrapper. Its adapter and item listeners are what
        // the row helpers call.
        lv = ((PullToRefreshListView) main.findViewById(R.id.id_goods_list)).getRefreshableView();
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
    }

    /**
     * Concatenating with "" turns a null item into "null" instead of throwing. The tests compare
     * this string with shop names, so the item's string form is its name.
     */
    String name(int i) {
        return "" + lv.getAdapter().getItem(i);
    }

    /**
     * Calls the listener directly with a null view and the position as the id. It returns the
     * newest alert dialog, which is still the previous one if the press opened nothing;
     * workerWithoutSetShopPerm relies on that.
     */
    AlertDialog longPress(int i) {
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns the dialog that the item opened, or d itself when the item opened no new dialog.
     */
    AlertDialog menu(AlertDialog d, int item) {
        Shadows.shadowOf(d).clickOnItem(item);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling the main looper runs what the click posted, so toasts and follow-up dialogs exist
     * before the next assert.
     */
    void button(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The next intent of a that starts cls (skips permission requests). */
    Intent started(Activity a, Class<?> cls) {
        Intent it = Shadows.shadowOf(a).getNextStartedActivity();
        return ("" + it.getComponent()).contains(cls.getName()) ? it : started(a, cls);
    }

    <T extends Activity> T next(Activity a, Class<T> cls) {
        // setup drives the activity through create, start and resume, so its views and first
        // requests are in place when it returns.
        return Robolectric.buildActivity(cls, started(a, cls)).setup().get();
    }

    /**
     * Simulates from finishing. it must be the intent that started from, because receiveResult
     * finds the request by that intent.
     */
    void result(Activity to, Intent it, Activity from) {
        Shadows.shadowOf(to).receiveResult(it, Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
    }

    String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void waitToast(int id) {
        waitFor(() -> str(id).equals(toast()));
    }

    AlertDialog waitDialog(int msg) {
        // The "" + prefix turns a null message into "null", so the check stays false instead of
        // throwing until the expected message appears.
        waitFor(() -> str(msg).equals("" + Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns null once the record is deleted; answerJoinRequests and removeShop wait for that.
     */
    JSONObject ms(long id) {
        return server.store().get("mshops", id);
    }

    /**
     * Kept so that the add screen's result can later be routed back to main with result.
     */
    Intent addIt;

    ActAddShop openAdd() {
        // The add button is the right-hand icon in the tab's title bar; openAdd then builds the
        // add screen from the intent that click started.
        main.findViewById(R.id.mt2_wtb).findViewById(R.id.wtb_iv_right).performClick();
        addIt = started(main, ActAddShop.class);
        return Robolectric.buildActivity(ActAddShop.class, addIt).setup().get();
    }

    @Test
    public void addShopByAccount() {
        tab2(OWNER);
        ActAddShop a = openAdd();
        // Searching with an empty account only shows a toast and sends nothing.
        click(a, R.id.aas_tv_search);
        assertEquals(str(R.string.add_shop_t_account_null), toast());
        type(a, R.id.id_add_shop_account, "13900000005");
        click(a, R.id.aas_tv_search);
        waitFor(() -> "老街烧烤".equals(text(a, R.id.id_add_shop_name)));
        type(a, R.id.as_et_base, "2.5");
        type(a, R.id.as_et_radio, "120");
        // A tax rate of 120 is rejected before anything is saved; 8 is then accepted.
        click(a, R.id.id_add_shop_bt);
        assertEquals(str(R.string.t_tax_too_large), toast());
        type(a, R.id.as_et_radio, "8");
        click(a, R.id.id_add_shop_bt);
        button(waitDialog(R.string.as_d_set_status), BUTTON_NEGATIVE);
        // Shop 305 is the shop the account search found; its new mshop record is then used to look
        // up the tax record.
        JSONObject ms = server.store().first("mshops", "sid", 305), tax = server.store().first("taxes", "msid", ms.opt("id"));
        // The stored values are scaled: base "2.5" is stored as 250 and rate "8" as 0.08.
        assertEquals("11 250 0.08", ms.opt("mcid") + " " + tax.opt("taxBase") + " " + tax.opt("taxRadio"));
        // Main reloads on the result, and the added shop comes first in the list.
        result(main, addIt, a);
        assertEquals("老街烧烤", name(0));
    }

    @Test
    public void openNewShop() {
        tab2(OWNER);
        ActAddShop a = openAdd();
        click(a, R.id.aas_tv_new);
        Intent it = started(a, ActOpenShop.class);
        // The controller is built but not yet set up, so the location can be simulated on its
        // LocationManager before the activity starts and reads it.
        var c = Robolectric.buildActivity(ActOpenShop.class, it);
        Location loc = new Location("gps");
        loc.setLongitude(108.95);
        loc.setLatitude(34.27);
        Shadows.shadowOf(c.get().getSystemService(LocationManager.class)).simulateLocation(loc);
        ActOpenShop o = c.setup().get();
        // An account of five digits fails the length check. A valid account then fails on the
        // empty contact name, which shows the checks run in that order.
        type(o, R.id.aosi_et_account, "12345");
        click(o, R.id.act_open_shop_info_apply);
        assertEquals(str(R.string.t_account_length_error), toast());
        type(o, R.id.aosi_et_account, "13900000008");
        click(o, R.id.act_open_shop_info_apply);
        assertEquals(str(R.string.asoi_t_cap_name_null), toast());
        type(o, R.id.aosi_et_name, "冯老板");
        type(o, R.id.aosi_et_shop_name, "冯记粥铺");
        type(o, R.id.aosi_et_tel, "13900000008");
        for (int id : new int[] {R.id.sao_cb_templ, R.id.aosi_rb_mode_shop, R.id.arn_cb_inshop, R.id.arn_cb_taken}) {
            ((CompoundButton) o.findViewById(id)).toggle(); // 不用模板：自营，店内+自取
        }
        click(o, R.id.act_open_shop_info_apply);
        // The first dialog only warns that no type was picked; the positive button goes on with
        // the default.
        button(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE); // 未选类型：按默认
        button(waitDialog(R.string.aas_dm_open_shop_suc), BUTTON_NEGATIVE);
        JSONObject sh = server.store().first("shops", "tel", "13900000008");
        // The stored orderType follows from the two order options toggled above, and lng/lat come
        // from the simulated location.
        assertEquals("冯记粥铺 6 108.95 34.27", sh.opt("name") + " " + sh.opt("orderType") + " " + sh.opt("lng") + " " + sh.opt("lat"));
        // Results are chained back in order: from the open screen to the add screen, then from the
        // add screen to main.
        result(a, it, o);
        result(main, addIt, a);
        assertEquals("冯记粥铺", name(0));
    }

    @Test
    public void answerJoinRequests() {
        // coopStatus 0 marks a pending application, so rows 0 and 2 both offer the answer dialog.
        BbgServer.put(ms(402), "coopStatus", 0); // 甜心面包 also applies
        tab2(OWNER);
        // Positive accepts the application, which sets coopStatus to 1.
        button(longPress(0), BUTTON_POSITIVE);
        waitFor(() -> ms(403).optInt("coopStatus") == 1);
        // Negative rejects the application and asks for a confirmation. Confirming deletes mshop
        // 402, and the list drops to two rows.
        button(longPress(2), BUTTON_NEGATIVE);
        button(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        waitFor(() -> ms(402) == null && lv.getAdapter().getCount() == 2);
    }

    @Test
    public void putShopOfflineAndOnline() {
        tab2(OWNER);
        // Menu item 1 toggles the status: coopStatus goes from 1 to 2 here and back to 1 on the
        // second toggle, and the row shows the suspended label in between.
        menu(longPress(1), 1);
        waitFor(() -> ms(401).optInt("coopStatus") == 2);
        assertTrue(texts(lv).contains("川味小馆\n" + str(R.string.sd_status_suspend)));
        menu(longPress(1), 1);
        waitFor(() -> ms(401).optInt("coopStatus") == 1);
    }

    @Test
    public void removeShop() {
        tab2(OWNER);
        // Item 4 asks for a confirmation; positive deletes the mshop record and its row.
        button(menu(longPress(1), 4), BUTTON_POSITIVE);
        waitFor(() -> ms(401) == null && lv.getAdapter().getCount() == 2);
    }

    @Test
    public void toggleTemplate() {
        tab2(OWNER);
        // Item 3 toggles the template flag. msTag becomes 0, and after that the menu's item 3
        // reads as the option to set it again.
        menu(longPress(1), 3);
        waitToast(R.string.t_set_suc);
        assertEquals(0, ms(401).optInt("msTag"));
        assertEquals(str(R.string.mt_shop_opt_templ), Shadows.shadowOf(longPress(1)).getItems()[3]);
    }

    @Test
    public void reorderShops() {
        tab2(OWNER);
        // Item 2 opens the ordering dialog with the pressed shop selected. Moving it to the bottom
        // makes it the third row and gives it an sn above that of 402.
        AlertDialog d = menu(longPress(1), 2);
        d.findViewById(R.id.dso_bt_bottom).performClick();
        button(d, BUTTON_POSITIVE);
        waitToast(R.string.t_set_sn_suc);
        assertEquals("川味小馆", name(2));
        assertTrue(ms(402).optInt("sn") > ms(401).optInt("sn"));
    }

    @Test
    public void callShop() {
        tab2(OWNER);
        // The permission is granted first, so the call item starts the call intent itself rather
        // than a permission request.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        menu(longPress(1), 0);
        Intent it = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + "tel:13900000001", it.getAction() + it.getDataString());
    }

    @Test
    public void workerWithoutSetShopPerm() {
        tab2("13800000001"); // perm 3: no "+", no "set order", no status change, no answer
        assertFalse(main.findViewById(R.id.mt2_wtb).findViewById(R.id.wtb_iv_right).isShown());
        AlertDialog d = longPress(1);
        // Only four menu items, while the owner's menu has at least five, since removeShop uses
        // item 4.
        assertEquals(4, Shadows.shadowOf(d).getItems().length);
        menu(d, 1);
        assertEquals(str(R.string.t_no_perm), toast());
        // Row 0 is the pending application. For this worker the press opens no dialog, so the
        // latest dialog is still d.
        assertSame(d, longPress(0));
    }

    /**
     * Kept so that the detail screen's result can be routed back to main in changeShopSettings.
     */
    Intent detIt;

    /** 川味小馆 (shop 301, msid 401): its detail and statistics. */
    ActShopDetail detail() {
        tab2(OWNER);
        // Position 1 is the second row of the list.
        lv.performItemClick(null, 1, 1);
        detIt = started(main, ActShopDetail.class);
        ActShopDetail d = Robolectric.buildActivity(ActShopDetail.class, detIt).setup().get();
        waitFor(() -> text(d, R.id.ss_yest_paid).length() > 0); // after the detail
        return d;
    }

    /**
     * Reads the first item of the primary clip as text; it throws if nothing was copied.
     */
    String clip(Activity a) {
        return a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void seeShopDetail() {
        ActShopDetail d = detail();
        assertEquals("13900000001 3 5 46 20 92 false", text(d, R.id.id_shop_detail_contact) + " " + text(d, R.id.sd_et_base)
                + " " + text(d, R.id.sd_et_radio) + " " + text(d, R.id.asd_tv_score_avg) + " " + text(d, R.id.asd_tv_score_num)
                + " " + text(d, R.id.asd_tv_score_all) + " " + ((CompoundButton) d.findViewById(R.id.sd_rb_yes)).isChecked());
        // An empty bean for shop 301, filled with its team names from the local shop database.
        ShopBean s = new ShopBean(new JSONObject(), 301L);
        DBShop.getIns(d).initTeam(s);
        assertEquals("南区", s.getTeamName(71L));
        // Long-pressing the account asks for a confirmation; positive copies the account to the
        // clipboard.
        d.findViewById(R.id.asd_tv_account).performLongClick();
        button(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        assertEquals("13900000001", clip(d));
        click(d, R.id.id_shop_detail_contact);
        assertEquals("tel:13900000001", Shadows.shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void shopStatistics() {
        ActShopDetail d = detail();
        // 今日已付款 9001 9003 9004 9005，昨日 9006
        assertEquals("4\n¥119.5 1\n¥58", text(d, R.id.ss_today_paid) + " " + text(d, R.id.ss_yest_paid));
        click(d, R.id.ss_today_paid);
        ListView orders = d.findViewById(R.id.s_lv_orders);
        waitFor(() -> texts(orders).contains("郑女士"));
        ((CompoundButton) d.findViewById(R.id.ss_cb_no_cour)).setChecked(true);
        // Checking "no courier" lowers today's amount from 119.5 to 114.5 while the count stays at
        // 4.
        waitFor(() -> text(d, R.id.ss_today_paid).equals("4\n¥114.5"));
        click(d, R.id.wq_et_time_begin); // the picker opens on today: from today on
        button((DatePickerDialog) ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        click(d, R.id.wq_bt_query);
        // The box is still checked, so the custom range from today gives the same filtered figure,
        // 4/¥114.5.
        waitFor(() -> text(d, R.id.ss_tv_custom_paid).equals("4/¥114.5"));
    }

    @Test
    public void changeShopSettings() {
        ActShopDetail d = detail();
        ((Spinner) d.findViewById(R.id.id_shop_detail_classify)).setSelection(1);
        ((CompoundButton) d.findViewById(R.id.sd_rb_yes)).setChecked(true);
        type(d, R.id.sd_et_base, "4");
        // A rate of 150 is rejected with the same toast as on the add screen.
        type(d, R.id.sd_et_radio, "150");
        click(d, R.id.wtb_tv_right);
        assertEquals(str(R.string.t_tax_too_large), toast());
        type(d, R.id.sd_et_radio, "6");
        click(d, R.id.wtb_tv_right);
        waitFor(d::isFinishing);
        JSONObject tax = server.store().get("taxes", 1);
        // The scaling matches the add screen: base "4" is stored as 400 and rate "6" as 0.06. mcid
        // 12 comes from the spinner's second entry.
        assertEquals("12 34 400 0.06", ms(401).opt("mcid") + " " + ms(401).opt("msTag") + " " + tax.opt("taxBase") + " " + tax.opt("taxRadio"));
        result(main, detIt, d);
        // On the result main reloads the list, which now holds two rows with 鲜果超市 second.
        waitFor(() -> lv.getAdapter().getCount() == 2 && name(1).equals("鲜果超市")); // 超市
    }

    /**
     * Every call builds a new pay-code screen from the detail, waits for its list adapter, opens
     * the add dialog, types the count n and confirms. It returns the list so the caller can wait
     * on its rows.
     */
    ListView addCodes(ActShopDetail d, String n) {
        click(d, R.id.asd_bt_qrcode_money);
        ActQrcodePay q = next(d, ActQrcodePay.class);
        ListView l = q.findViewById(R.id.cal_lv);
        waitFor(() -> l.getAdapter() != null);
        click(q, R.id.wtb_tv_right);
        AlertDialog dl = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dl).getView()).setText(n);
        button(dl, BUTTON_POSITIVE);
        return l;
    }

    @Test
    public void managePayCodes() {
        ActShopDetail d = detail();
        // An empty count is refused with a toast before any request is sent.
        addCodes(d, "");
        assertEquals(str(R.string.qrcode_money_t_num_null), toast());
        ListView l = addCodes(d, "2");
        // Shop 301 starts with one code; adding two gives three rows.
        waitFor(() -> l.getAdapter().getCount() == 3);
        l.getAdapter().getView(2, null, l).findViewById(R.id.siqp_tv_opt).performClick();
        AlertDialog dl = ShadowAlertDialog.getLatestAlertDialog();
        // The third stored paycode of shop 301 gives the id at the end of the link. The dialog's
        // message must end with the link, and positive copies it.
        String link = "http://a.shop.example/a/a.htm?000080110" + server.store().where("paycodes", "sid", 301).get(2).opt("id");
        assertTrue(Shadows.shadowOf(dl).getMessage().toString().endsWith(link));
        button(dl, BUTTON_POSITIVE);
        assertEquals(link, clip(d));
        addCodes(d, "1"); // 再次打开（码已缓存）后添加的码也属商城的收款码 801
        waitFor(() -> server.store().where("paycodes", "qrid", 801).size() == 4);
        // 退出再登录：收款码的 id 重新取，不沿用上一次登录的
        AppContext.config.loginOut(d);
        // The server's qrcode is renumbered after logout. If the app reused the id from the first
        // login, the new code would still carry qrid 801.
        BbgServer.put(server.store().get("qrcodes", 801), "id", 803);
        addCodes(detail(), "1");
        waitFor(() -> server.store().where("paycodes", "qrid", 803).size() == 1);
    }

    @Test
    public void bindShopWeChat() throws Exception {
        ActShopDetail d = detail();
        click(d, R.id.asd_bt_bind_wx);
        ActBindWx b = next(d, ActBindWx.class);
        click(b, R.id.abw_tv_create_link);
        // An empty name is refused with a toast before any link is made.
        assertEquals(str(R.string.arn_t_name_null), toast());
        type(b, R.id.abw_et_name, "川味小馆");
        click(b, R.id.abw_tv_create_link);
        String link = text(b, R.id.fa_tv_link);
        assertTrue(link, link.contains("sid=0@@@5@@@1003@@@201@@@301@@@" + URLEncoder.encode("川味小馆", "UTF-8") + "&"));
        click(b, R.id.fa_bt_copy);
        assertEquals(link, clip(b));
    }

    @Test
    public void recycledOrderRowAndPayCodeBeforeTheList() {
        ActShopDetail d = detail();
        click(d, R.id.ss_today_paid);
        ListView orders = d.findViewById(R.id.s_lv_orders);
        waitFor(() -> texts(orders).contains("郑女士"));
        // the row of 9001 (courier time 09:00) reused for 9003 (none) shows no time
        ListAdapter a = orders.getAdapter();
        View withTime = null;
        int without = -1;
        // If every row had a courier time, without would stay -1 and getView below would be asked
        // for position -1.
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, orders);
            if (text(v, R.id.oi_tv_cour_time).isEmpty()) without = i; else withTime = v;
        }
        // Passing the row that showed a time as convertView checks that the adapter clears the
        // field and does not leave the old text.
        assertEquals("", text(a.getView(without, withTime, orders), R.id.oi_tv_cour_time));
        // codes asked for while the list is not in are refused
        server.on("qrcode/getQrcodesPay", rq -> BbgServer.fail("忙"));
        click(d, R.id.asd_bt_qrcode_money);
        ActQrcodePay q = next(d, ActQrcodePay.class);
        // A condition that is always true only lets pending work run once, so the failing reply is
        // handled before the add click.
        waitFor(() -> true);
        click(q, R.id.wtb_tv_right);
        AlertDialog dl = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dl).getView()).setText("2");
        button(dl, BUTTON_POSITIVE);
        waitFor(() -> true);
        // The add is refused with the loading toast. The store still holds one paycode, so no
        // create request was made.
        assertEquals(str(R.string.loading), toast());
        assertEquals(1, server.store().where("paycodes", "sid", 301).size());
    }
}
