/*
 * Tests the orders tab of ActMain, an order's detail, the stats screen, the new-order push and the
 * ring setting, all against the test server, by reading the text the views show. The tab's
 * ViewPager holds page 0 (new) and page 1 (handled), while tabs 2 and 3 show day lists owned by
 * the LogicFinal singletons. Data changed in the server store reaches the screen only through a
 * refresh, a push broadcast or a pull. The refresh is refused when repeated within 10 s, so tests
 * sleep before a later refresh. The helpers idle the main looper after clicks so posted replies
 * are handled before the checks run.
 */
package com.seldevan.mall.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bbgserver.BbgServer;

import cn.jpush.android.api.JPushInterface;

import com.bianbiangou.mall.R;
import com.seldevan.mall.AppTestBase;
import com.seldevan.mall.activity.ActChangeRing;
import com.seldevan.mall.activity.ActMain;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.service.ServiceNewOrder;
import com.seldevan.mall.shop.DBShop;
import com.seldevan.mall.shop.ShopBean;
import com.seldevan.mall.stat.ActStat;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import net.duohuo.dhroid.view.PullToRefreshBase;
import net.duohuo.dhroid.view.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The orders tab (new, handled, cancelled and finished lists), an order's detail, stats, the new-order push and ring. */
public class OrderTest extends AppTestBase {
    /**
     * Application context, used for broadcasts, string resources, the "PreSetting" preferences and
     * system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActMain main;

    /** Name lookups left waiting by an earlier test (its server is gone) would block them here. */
    @Before
    public void clearWaitingLookups() throws Exception {
        // Both maps are private static fields of LogicBase, so reflection is needed. Clearing them
        // lets this test's name lookups reach its own server.
        for (String f : new String[] {"_mapNoPartner", "_mapNoTeam"}) {
            Field fd = LogicBase.class.getDeclaredField(f);
            fd.setAccessible(true);
            ((Map<?, ?>) fd.get(null)).clear();
        }
    }

    /** Logs in; the orders tab opens on page 0 (new), page 1 is handled. */
    private View open(String account) {
        main = login(account, PASSWD);
        // A shop name on page 0 and a team name on page 1 mean both pages have loaded and their
        // names have been resolved.
        waitFor(() -> texts(page(0)).contains("川味小馆") && texts(page(1)).contains("南区"));
        return page(0);
    }

    private View page(int i) {
        // Takes the ViewPager child index as the page index. tab() does not rely on this for tabs
        // 2 and 3; it searches by adapter instead.
        return ((ViewPager) main.findViewById(R.id.mt1_vp)).getChildAt(i);
    }

    /**
     * Joins the header's count and total with a space, e.g. "2 ¥55.3".
     */
    static String num(View page) {
        return ((TextView) page.findViewById(R.id.ovh_num)).getText() + " "
                + ((TextView) page.findViewById(R.id.ovh_total)).getText();
    }

    /** The day list of tab 2 (cancelled) or 3 (finished). */
    private ListView days(int tab) {
        open(OWNER);
        return tab(tab);
    }

    private ListView tab(int tab) {
        ((TabLayout) main.findViewById(R.id.mt1_tabs)).getTabAt(tab).select();
        ShadowLooper.idleMainLooper();
        // Tab 3 is the finished list; any other tab number gets the cancelled one.
        LogicFinal logic = tab == 3 ? LogicFinal.getInsFinish(main) : LogicFinal.getInsCancel(main);
        ViewPager vp = main.findViewById(R.id.mt1_vp);
        // The pager's children need not be in tab order, so the list is found by comparing its
        // adapter to the logic's adapter by identity.
        for (int i = 0; ; i++) {
            if (vp.getChildAt(i) instanceof ListView && ((ListView) vp.getChildAt(i)).getAdapter() == logic.getAdapter()) {
                return (ListView) vp.getChildAt(i);
            }
        }
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Calendar months are zero-based, hence the +1. Month and day are not zero-padded.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    static String dayList(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(((BeanDay) lv.getAdapter().getItem(i)).getMonthText()).append(' ');
        }
        return sb.toString().trim();
    }

    static void click(ListView lv, int row, int id) {
        // Rows are laid out only after the adapter changes, so this waits for the row. The idle
        // then lets the click's dialog or request run.
        waitFor(() -> lv.getChildCount() > row);
        lv.getChildAt(row).findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks today + offset in the date picker just opened. */
    static void pick(int offset) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // updateDate takes the zero-based month straight from Calendar.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A buyer places a new order of ¥10 at shop 301. */
    private JSONObject buy() throws Exception {
        return buy(301);
    }

    private JSONObject buy(long sid) throws Exception {
        // org.json accepts the unquoted keys and single quotes. total 1000 shows as ¥10, so totals
        // are in cents: the new list goes from 2 ¥55.3 to 3 ¥65.3. orderTime is set to now so the
        // order counts as today's.
        return server.store().add("orders", new JSONObject("{sid:" + sid + ",sn:9,name:'何先生',tel:'13700000009',addr:'幸福里 9 号楼',"
                + "timeExpe:0,total:1000,status:4,type:60}").put("orderTime", System.currentTimeMillis()));
    }

    /** The push client's broadcast of a custom message. */
    private void push(String extra) {
        // Sends the push client's custom-message broadcast with this app's package as category and
        // the JSON in EXTRA_EXTRA. The idle runs whatever the receiver posts.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        ShadowLooper.idleMainLooper();
    }

    /** A pull on the list, as a finger drags it down. */
    private static void pull(PullToRefreshBase<?> v) {
        // Down at y 0, then move and up at y 500, all at x 10: a 500 px drag down the list.
        for (int[] a : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a[0], 10, a[1], 0));
        }
    }

    /** Opens the stat screen; its shop load ends with the dialog closed. */
    private ActStat openStat() {
        main.findViewById(R.id.mt1_wtb).findViewById(R.id.wtb_tv_right).performClick();
        // The stat screen is built from the intent the title bar's right button started.
        ActStat st = Robolectric.buildActivity(ActStat.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        // The latest dialog is the loading dialog shown while shops load, so its closing marks the
        // load's end.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return st;
    }

    /**
     * Returns the summary row and every shop row of one query. If the no-delivery box was
     * unchecked, it also appends a second summary with the box checked, marked by the "不含配送:"
     * label. Newlines become spaces so the tests can match across cells.
     */
    private String stat() {
        ActStat st = openStat();
        st.findViewById(R.id.wq_bt_query).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        String rows = texts(st.findViewById(R.id.sa_v_rs));
        ListView lv = st.findViewById(R.id.sa_lv);
        // getView is called for every item because the ListView lays out only the rows that fit.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            rows += texts(lv.getAdapter().getView(i, null, lv));
        }
        if (!((android.widget.CheckBox) st.findViewById(R.id.sa_cb_no_cour)).isChecked()) {
            st.findViewById(R.id.sa_cb_no_cour).performClick();
            st.findViewById(R.id.wq_bt_query).performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            rows += "不含配送:" + texts(st.findViewById(R.id.sa_v_rs));
        }
        return rows.replace('\n', ' ');
    }

    @Test
    public void newOrdersWithCountAndTotalRefreshAtMostEvery10s() throws Exception {
        View p = open(OWNER);
        waitFor(() -> texts(p).contains("鲜果超市\n新订单\n吴先生\n尾号\n0000\n线下支付\n幸福里 5 号楼 102"));
        // The owner starts with two new orders totalling ¥55.3.
        assertEquals("2 ¥55.3", num(p));
        p.findViewById(R.id.ovh_refresh).performClick();
        // A second refresh right after the first is refused with the toast, so the order bought
        // next stays hidden until a later refresh.
        p.findViewById(R.id.ovh_refresh).performClick();
        assertEquals(app.getString(R.string.t_refresh_frequently), ShadowToast.getTextOfLatestToast());
        buy();
        // Waits out the 10 s within which a repeated refresh is refused.
        Thread.sleep(10000);
        p.findViewById(R.id.ovh_refresh).performClick();
        // The ¥10 order raises the header from 2 ¥55.3 to 3 ¥65.3.
        waitFor(() -> num(p).equals("3 ¥65.3") && texts(p).contains("何先生"));
        assertEquals(app.getString(R.string.mb01_t_refresh), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void handledOrders() {
        open(OWNER);
        String t = texts(page(1));
        assertEquals("2 ¥67", num(page(1)));
        assertTrue(t, t.contains("川味小馆\n已接单\n郑女士\n尾号\n0001") && t.contains("已出货\n冯先生"));
    }

    @Test
    public void finishedOrdersOfAnotherDay() {
        ListView lv = days(3);
        // Row 0's other-day button opens the date picker; pick(-1) then chooses yesterday.
        click(lv, 0, R.id.oid_tv_other_day);
        pick(-1);
        waitFor(() -> texts(lv).contains("褚先生"));
        // Yesterday's header reads 2 finished orders totalling ¥90, followed by its refresh
        // button.
        assertTrue(texts(lv), texts(lv).contains(day(-1) + "\n共\n2\n单，合计\n¥90\n刷新"));
    }

    @Test
    public void cancelledOrdersOfToday() {
        ListView lv = days(2);
        click(lv, 0, R.id.oid_tv_query);
        // Querying from row 0 leaves the list with today followed by yesterday.
        waitFor(() -> dayList(lv).equals(day(0) + " " + day(-1)));
        // Today's header shows 1 cancelled order of ¥21, followed by that order's row.
        assertTrue(texts(lv), texts(lv).startsWith(day(0) + "\n共\n1\n单，合计\n¥21\n刷新\n#\n-1\n川味小馆\n已取消\n卫女士"));
    }

    /** Another day comes after the list's later days and before its earlier ones; later than today is refused. */
    @Test
    public void dayPickerRefusesLaterDaysAndListsTheDayBefore() {
        ListView lv = days(3);
        click(lv, 0, R.id.oid_tv_other_day);
        pick(1);
        // A day after today gets the toast, and no day is added.
        assertEquals(app.getString(R.string.query_later_than_now), ShadowToast.getTextOfLatestToast());
        click(lv, 0, R.id.oid_tv_other_day);
        pick(-2);
        // Picking two days ago adds that day and the one before it after today.
        waitFor(() -> dayList(lv).equals(day(0) + " " + day(-2) + " " + day(-3)));
        click(lv, 0, R.id.oid_tv_query);
        // Querying on row 0 then fills in yesterday, so the days stay in descending order.
        waitFor(() -> dayList(lv).equals(day(0) + " " + day(-1) + " " + day(-2) + " " + day(-3)));
    }

    @Test
    public void orderDetail() {
        ListView lv = open(OWNER).findViewById(R.id.ovh_orders);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        ActOrderDetail d = Robolectric.buildActivity(ActOrderDetail.class, Shadows.shadowOf(main).getNextStartedActivity())
                .setup().get();
        View root = d.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("孔师傅"));
        for (String s : new String[] {"单号：1", "宫保鸡丁\n\t加饭¥2/份X1", "满减\n-¥3", "打包费\n¥1", "运费\n¥5", "合计：¥36.5",
                "少放辣", "川味小馆\n幸福路 10 号\n13900000001", "已支付", "吴先生\n13700000000", "孔师傅\n13600000001"}) {
            assertTrue(s, texts(root).contains(s));
        }
        // The courier row dials the courier's number, checked in the started intent.
        d.findViewById(R.id.oad_wt_cour).performClick();
        assertEquals("tel:13600000001", Shadows.shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void unpaidOrderDetail() throws Exception {
        // Status 0 is set before login, so the first load already sees the order as unpaid.
        buy().put("status", 0);
        ListView lv = open(OWNER).findViewById(R.id.ovh_orders);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        // The bought order is expected at row 0, ahead of the two earlier ones.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        ActOrderDetail d = Robolectric.buildActivity(ActOrderDetail.class, Shadows.shadowOf(main).getNextStartedActivity())
                .setup().get();
        waitFor(() -> texts(d.getWindow().getDecorView()).contains("未支付"));
    }

    /** An order's detail is kept in the local database and read back. */
    @Test
    public void orderDetailIsStoredLocally() throws Exception {
        OrderBean o = new OrderBean(new JSONObject("{id:9100,sn:1,type:60,total:1000}"));
        o.setDetail(new JSONObject("{feePack:100,feeSub:300,ogs:[],subs:[]}"));
        DBOrder.getIns(app).insertOrUpdate(o);
        // Only id and type are given; total, feePack and feeSub must come from the local database,
        // giving "1000 100 300".
        OrderBean back = new OrderBean(new JSONObject("{id:9100,type:60}"));
        DBOrder.getIns(app).getOrderDetail(back);
        assertEquals("1000 100 300", back.getTotal() + " " + back.getFeePack() + " " + back.getFeeSub());
    }

    /** Failed replies close the loading dialogs and leave no stale rows; a shop whose lookup failed is asked again. */
    @Test
    public void failedRepliesAndLookups() throws Exception {
        // Changing shop 302's id makes its lookup fail during login. The id is restored before the
        // push, so the later order shows 鲜果超市 only if the shop is asked for again.
        server.store().get("shops", 302).put("id", 3020);
        main = login(OWNER, PASSWD);
        View p = page(0);
        waitFor(() -> texts(p).contains("川味小馆"));
        server.store().get("shops", 3020).put("id", 302);
        push("{kind:'new',id:9002,type:62}");
        waitFor(() -> texts(p).contains("鲜果超市"));
        // Waits out the refresh interval, then makes every new-orders request fail.
        Thread.sleep(10000);
        server.on("order/getOrdersMall", rq -> BbgServer.fail("忙"));
        p.findViewById(R.id.ovh_refresh).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the failed refresh the list shows no rows, so none are left from before.
        assertEquals(0, ((ListView) p.findViewById(R.id.ovh_orders)).getChildCount());
        // The cancelled tab's query must also close its loading dialog.
        click(tab(2), 0, R.id.oid_tv_query);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The pull-to-refresh lists load their orders; a shop whose lookup failed is asked again; a failed pull ends and keeps the rows. */
    @Test
    public void pullToRefreshLists() throws Exception {
        open(OWNER);
        // Changing shop 303's id makes the lookup for the order bought next fail.
        server.store().get("shops", 303).put("id", 3030);
        buy(303);
        // These lists are built outside the pager; the pull list is bound to the new-orders logic.
        // Constructor arguments are passed as the app's code takes them.
        PullToRefreshListView prlv = new PullToRefreshListView(main, 1);
        LogicNewAndHandled.getInsNew(main).bindView(prlv);
        ViewOrderList vol = new ViewOrderList(main, 1, BeanMall.getIns(), 4);
        LinearLayout box = new LinearLayout(main);
        box.setOrientation(LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT. The fixed 600 px height lets each list lay out its rows.
        box.addView(prlv, new LinearLayout.LayoutParams(-1, 600));
        box.addView(vol, new LinearLayout.LayoutParams(-1, 600));
        main.addContentView(box, new ViewGroup.LayoutParams(-1, -1));
        // Each list shows three rows: the two new orders plus the shop-303 order.
        waitFor(() -> prlv.getRefreshableView().getChildCount() == 3 && vol.getRefreshableView().getChildCount() == 3);
        server.store().get("shops", 3030).put("id", 303);
        // Once 303's id is restored, asking for a single order of type 60 must look the shop up
        // again and show 甜心面包.
        vol.rqGetOrderItem(buy(303).getLong("id"), 60);
        waitFor(() -> texts(vol).contains("甜心面包"));
        Thread.sleep(10000);
        server.on("order/getOrdersMall", rq -> BbgServer.fail("忙"));
        // With the server failing, the pull must still end its refreshing state and keep all 4
        // rows.
        pull(vol);
        waitFor(() -> !texts(vol).contains("正在刷新"));
        assertEquals(4, vol.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void shopAndTeamNamesAreFetchedOnceAndKept() throws Exception {
        open(OWNER);
        // Names changed on the server after login must not show, since shop and team names are
        // fetched once.
        server.store().get("shops", 301).put("name", "新店名");
        server.store().get("teams", 71).put("name", "北区");
        // With 9003 cancelled on the server, the cancel push drops it from the handled page, so
        // the header goes from 2 ¥67 to 1 ¥42.
        server.store().get("orders", 9003).put("status", 91);
        push("{kind:'cancel',id:9003}");
        waitFor(() -> num(page(1)).equals("1 ¥42")
                && texts(page(1)).contains("川味小馆\n已出货\n冯先生\n尾号\n0002\n南区7 号楼"));
        // The shop is read back from the local DBShop under mall 101, and its team name must still
        // be the old one.
        ShopBean shop = DBShop.getIns(main).getMapShop(101L).get(301L);
        DBShop.getIns(main).initTeam(shop);
        assertEquals("川味小馆 南区", shop.getName() + " " + shop.getTeamName(71L));
    }

    @Test
    public void mallStatsOfToday() {
        open(OWNER);
        String t = stat();
        // Header cells, then the total row: 96.3 over 4 orders, with amount and count per dine-in,
        // pickup and delivery.
        assertTrue(t, t.startsWith("店铺 全部 金额 单数 堂食 金额 单数 自取 金额 单数 配送 金额 单数 合计 96.3 4 16 1 25 1 55.3 2 "));
        assertTrue(t, t.contains(" 川味小馆 77.5 3 16 1 25 1 36.5 1 ") && t.contains(" 鲜果超市 18.8 1 0 0 0 0 18.8 1 "));
        assertTrue(t, t.contains("不含配送:店铺 全部 金额 单数 堂食 金额 单数 自取 金额 单数 配送 金额 单数 合计 88.3 4 "));
    }

    @Test
    public void workerSeesOnlyTheOrdersAndShopsOfItsCategory() {
        // This worker sees only one new order of ¥36.5. Its stats include 甜心面包 but not 鲜果超市.
        View p = open("13800000001");
        assertEquals("1 ¥36.5", num(p));
        String t = stat();
        assertTrue(t, t.contains(" 合计 77.5 3 ") && t.contains(" 甜心面包 ") && !t.contains("鲜果超市"));
    }

    @Test
    public void pushedNewOrderAlertsAsSetAndReloadsTheList() throws Exception {
        View p = open(OWNER);
        // Ring 0 with Vibrator 1 should give the app's raw ring and the vibration pattern checked
        // below.
        app.getSharedPreferences("PreSetting", 0).edit().putInt("Ring", 0).putInt("Vibrator", 1).commit();
        push("{kind:'new',id:" + buy().getLong("id") + ",type:60}");
        waitFor(() -> num(p).equals("3 ¥65.3"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The new-order notification is posted under id 1.
        Notification n = Shadows.shadowOf(nm).getNotification(1);
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.notification_ring, n.sound.toString());
        assertArrayEquals(new long[] {0, 1000, 1000, 1000}, n.vibrate);
        // The push also starts ServiceNewOrder. A separate instance is created so its speech can
        // be checked.
        assertEquals(ServiceNewOrder.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        ServiceController<ServiceNewOrder> service = Robolectric.buildService(ServiceNewOrder.class).create();
        ShadowTextToSpeech tts = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing is spoken until the speech engine reports a successful init.
        assertNull(tts.getLastSpokenText());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("you have a new order", tts.getLastSpokenText());
        // Destroying the service must shut the speech engine down.
        service.destroy();
        assertTrue(tts.isShutdown());

        // Ring 5 with Vibrator 0 must give neither sound, vibration nor the default-sound flag.
        // This push also has no type.
        app.getSharedPreferences("PreSetting", 0).edit().putInt("Ring", 5).putInt("Vibrator", 0).commit();
        push("{kind:'new',id:" + buy().getLong("id") + "}");
        waitFor(() -> num(p).startsWith("4 "));
        n = Shadows.shadowOf(nm).getNotification(1);
        assertTrue(n.sound == null && n.vibrate == null && (n.defaults & Notification.DEFAULT_SOUND) == 0);
    }

    @Test
    public void ringChoiceIsShownPreviewedAndKept() {
        open(OWNER);
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(3).select();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.mt4_bt_change_ring).performClick();
        Intent it = Shadows.shadowOf(main).getNextStartedActivity();
        ActChangeRing a = Robolectric.buildActivity(ActChangeRing.class, it).setup().get();
        // Choosing the ring and vibration previews both: the device vibrates and a notification
        // plays the system default sound.
        a.findViewById(R.id.id_rela_ring_nature).performClick();
        a.findViewById(R.id.id_rela_is_vibrator).performClick();
        assertTrue(Shadows.shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // 应用没有铃声 1..4 的声音：试听用系统默认提示音
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI,
                Shadows.shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1).sound);
        // Both choices are saved as 1 in "PreSetting".
        assertEquals(1, a.getSharedPreferences("PreSetting", 0).getInt("Ring", -1));
        assertEquals(1, a.getSharedPreferences("PreSetting", 0).getInt("Vibrator", -1));
        // A second activity from the same intent must show the same marks, so the choice is read
        // back from the preferences.
        for (ActChangeRing s : new ActChangeRing[] {a, Robolectric.buildActivity(ActChangeRing.class, it).setup().get()}) {
            assertTrue(s.findViewById(R.id.id_image_ring_nature).isShown() && s.findViewById(R.id.id_image_is_vibrator).isShown());
            assertFalse(s.findViewById(R.id.id_image_ring_defult).isShown() || s.findViewById(R.id.id_image_no_vibrator).isShown());
        }
    }

    @Test
    public void statLoadEndsWhenAShopListFailsOrNoCategoryIsLeft() throws Exception {
        // Worker 2 is limited to categories 11 and 98. Each openStat below must still close its
        // loading dialog whether the shop list fails, no category of the worker is left, or the
        // category list is empty.
        server.store().get("workers", 2).put("cids", "11,98");
        open("13800000001");
        server.on("mall/get_shop_list_m", rq -> BbgServer.fail("忙"));
        openStat();
        server.on("mall/get_shop_c", rq -> BbgServer.ok(new JSONArray().put(BbgServer.o("id", 12, "name", "超市"))));
        openStat(); // none of the worker's categories is left
        server.on("mall/get_shop_c", rq -> BbgServer.ok(new JSONArray()));
        openStat().findViewById(R.id.wq_bt_query).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
