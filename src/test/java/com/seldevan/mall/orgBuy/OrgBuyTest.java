/*
 * Tests the area-agent screen ActOrgBuy, its bill screen ActBill and its order screen ActOrder
 * against the test server. open() logs in, selects the third tab, waits for the mall data and
 * opens the screen from the started intent. Rows are taken straight from the adapter, and dialogs
 * are read from the latest AlertDialog. Server state is checked in the "orgbuys", "orgbills",
 * "orgorders" and "malls" tables.
 */
package com.seldevan.mall.orgBuy;

import static bbgserver.BbgServer.o;
import static bbgserver.BbgServer.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bianbiangou.mall.R;
import com.seldevan.mall.AppTestBase;
import com.seldevan.mall.activity.ActMain;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.widget.RefreshListViewOrder;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 55-62: area agents (org buy) from tab 3's entry. Seed: 601 南区 (owes 150), 602 北区 (applying). */
public class OrgBuyTest extends AppTestBase {

    private ActOrgBuy act;
    private ListView lv;

    /** Tab 3 → org buy; waits until the partners are listed. */
    private void open() {
        ActMain main = login(OWNER, PASSWD);
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(2).select();
        // The entry is clicked only after BeanMall has its mall data.
        waitFor(() -> BeanMall.getIns().isInited());
        main.findViewById(R.id.mt3_org_buy).performClick();
        act = next(main, ActOrgBuy.class);
        lv = act.findViewById(R.id.asob_lv);
        waitFor(() -> lv.getAdapter() != null);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Builds and sets up the activity that the given one started last.
        return Robolectric.buildActivity(cls, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private View row(int i) {
        // Builds a fresh row from the adapter each time, so it reflects current data even when the
        // row is not laid out.
        return lv.getAdapter().getView(i, null, lv);
    }

    private void tap(int row, int id) {
        // Resetting first means dialog() and msg() can only return a dialog opened by this tap.
        ShadowAlertDialog.reset();
        row(row).findViewById(id).performClick();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String msg() {
        // Returns an empty string when no dialog exists, so waitFor can poll on msg() without a
        // null error.
        return dialog() == null ? "" : String.valueOf(Shadows.shadowOf(dialog()).getMessage());
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void item(int i) {
        Shadows.shadowOf(dialog()).clickOnItem(i);
        ShadowLooper.idleMainLooper();
    }

    private JSONObject partner(long id) {
        return server.store().get("orgbuys", id);
    }

    private void west(int status) {
        // Adds a third partner for mall 101 whose status is set by the test.
        server.store().add("orgbuys", o("obid", 613, "sid", 101, "name", "西区团购点", "status", status));
    }

    private void grantCall() {
        // Granted before any check of a dial intent.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @Test
    public void switchFunctionConfirmCancelAndFailure() {
        open();
        View open = act.findViewById(R.id.ws_rb_open), close = act.findViewById(R.id.ws_rb_close);
        open.performClick();
        assertEquals("确定开启机构采购", msg());
        press(DialogInterface.BUTTON_POSITIVE);
        // The server stores payMethod 133 once the function is on and 5 once it is off, as
        // asserted below.
        waitFor(() -> BeanMall.getIns().getPayMethod() == 133);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(133, server.store().get("malls", 101).optInt("payMethod"));

        ShadowAlertDialog.reset();
        close.performClick();
        assertEquals("确定关闭机构采购", msg());
        // The negative button cancels, so the open radio stays checked.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(((RadioButton) open).isChecked());
        close.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !BeanMall.getIns().hasFunctionOrgBuy());
        assertEquals(5, server.store().get("malls", 101).optInt("payMethod"));

        // With the mall gone the server answers with the error toast, and the local payMethod
        // stays 5.
        server.store().t("malls").clear();
        open.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "商城不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, BeanMall.getIns().getPayMethod());
    }

    @Test
    public void partnersByStatus() {
        west(7);
        open();
        // Each row lists the buttons its status shows: full actions when active, agree and refuse
        // while applying, and only the refused label for status 7.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("南区团购点\n-¥150\n电话\n充值\n结算\n订单\n账单\n员工\n", texts(row(0)));
        assertEquals("北区团购点\n电话\n同意\n拒绝\n", texts(row(1)));
        assertEquals("西区团购点\n电话\n已拒绝合作\n", texts(row(2)));
    }

    @Test
    public void agreeAndRefuse() {
        west(0);
        open();
        // Row 1 is the applying partner. Agreeing sets its status to 1 and shows the normal
        // buttons.
        tap(1, R.id.iob_bt_agree);
        assertEquals("确定同意与北区团购点合作吗？", msg());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> row(1).findViewById(R.id.iob_v_normal).getVisibility() == View.VISIBLE);
        assertEquals(1, partner(602).optInt("status"));

        // Row 2 is the partner added with status 0. Refusing sets status 7 and shows the refused
        // label.
        tap(2, R.id.iob_bt_disagree);
        assertEquals("确定拒绝与西区团购点合作吗？", msg());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> texts(row(2)).endsWith("已拒绝合作\n"));
        assertEquals(7, partner(603).optInt("status"));
    }

    @Test
    public void chargeAndSettleFollowBalanceAndBills() {
        open();
        // The bill screen is opened first so its bills are loaded and kept for the reopening
        // below.
        tap(0, R.id.iob_bt_bill);
        ActBill bill = next(act, ActBill.class);
        waitFor(() -> ((ListView) bill.findViewById(R.id.cal_lv)).getAdapter() != null);

        tap(0, R.id.iob_bt_charge);
        ((EditText) Shadows.shadowOf(dialog()).getView().findViewById(R.id.det)).setText("100");
        press(DialogInterface.BUTTON_POSITIVE);
        item(1); // 银行转账 8, sent as 8|1
        waitFor(() -> texts(row(0)).contains("-¥50"));
        assertEquals(-5000, partner(601).optInt("total"));
        assertEquals(9, server.store().get("orgbills", 3).optInt("payMethod"));

        // Settling asks for confirmation, then a payment method. A zero balance hides the settle
        // button, and the new bill records 5000.
        tap(0, R.id.iob_bt_settle);
        assertEquals("确定结清欠款吗？", msg());
        press(DialogInterface.BUTTON_POSITIVE);
        item(0); // 现金
        waitFor(() -> row(0).findViewById(R.id.iob_bt_settle).getVisibility() == View.GONE);
        assertEquals(0, partner(601).optInt("total"));
        assertEquals(5000, server.store().get("orgbills", 4).optInt("total"));

        server.store().t("orgbills").clear(); // reopened, the bills come from the loaded list
        tap(0, R.id.iob_bt_bill);
        ListView blv = next(act, ActBill.class).findViewById(R.id.cal_lv);
        // Four bills: the two loaded first plus the charge and the settlement, the last one paid
        // in cash ¥50.
        assertEquals(4, blv.getAdapter().getCount());
        assertTrue(texts(blv.getAdapter().getView(3, null, blv)).endsWith("现金\n¥50\n"));
    }

    @Test
    public void refundIsNotSupported() {
        // A positive balance turns the settle button into 退款. Tapping it shows only the
        // not-supported toast, and no dialog.
        put(partner(601), "total", 2000);
        open();
        View settle = row(0).findViewById(R.id.iob_bt_settle);
        assertEquals("退款", texts(settle).trim());
        ShadowAlertDialog.reset();
        settle.performClick();
        assertEquals("该功能尚未支持，如有需要，请联系示例商城！", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
    }

    @Test
    public void callManagerFetchedOnce() {
        open();
        grantCall();
        tap(0, R.id.iob_bt_tel);
        // The first tap fetches the manager, so the message is awaited.
        waitFor(() -> msg().equals("吴先生 - 13700000000"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:13700000000", Shadows.shadowOf(act).getNextStartedActivity().getDataString());

        // After the name changes on the server, the second tap still shows the old name, so the
        // manager was fetched once and kept.
        put(server.store().get("users", 1007), "name", "吴经理");
        tap(0, R.id.iob_bt_tel);
        assertEquals("吴先生 - 13700000000", msg());
    }

    @Test
    public void billTitleStatusMovesForward() {
        // Adds a bill for partner 601 with status 4, shown as row 0 with title, contact and 新建.
        server.store().add("orgbills", o("sobid", 601, "total", -100, "time", System.currentTimeMillis(), "payMethod", 1,
                "title", "团购订单", "name", "吴先生", "tel", "13700000000", "addr", "", "status", 4));
        open();
        tap(0, R.id.iob_bt_bill);
        ActBill bill = next(act, ActBill.class);
        ListView blv = bill.findViewById(R.id.cal_lv);
        waitFor(() -> blv.getAdapter() != null);
        String got = texts(blv.getAdapter().getView(2, null, blv)); // 配送员已取货 (4)
        assertTrue(got, got.contains("\n已取货\n"));
        View r0 = blv.getAdapter().getView(0, null, blv);
        assertEquals("团购订单\n吴先生 13700000000 幸福里 3 号楼\n新建\n", texts(r0.findViewById(R.id.iobb_wt)));
        // Row 1 has no title part, so that view is hidden.
        assertEquals(View.GONE, blv.getAdapter().getView(1, null, blv).findViewById(R.id.iobb_wt).getVisibility());

        View wt = r0.findViewById(R.id.iobb_wt);
        // Each round: a long press, the positive button, then a list of next statuses. pick
        // chooses one, sent is the status the server must get, and label is what the row must
        // show. The first round offers three steps and picks 配送中 (2); the second offers only 已送达
        // (5).
        String[][] steps = {{"已制作", "配送中", "已送达"}, {"已送达"}};
        String[] label = {"配送中", "已送达"};
        int[] pick = {1, 0}, sent = {2, 5};
        for (int s = 0; s < 2; s++) {
            wt.performLongClick();
            press(DialogInterface.BUTTON_POSITIVE);
            ListView items = dialog().getListView();
            assertEquals(steps[s].length, items.getCount());
            for (int i = 0; i < steps[s].length; i++) {
                assertEquals(steps[s][i], String.valueOf(items.getItemAtPosition(i)));
            }
            item(pick[s]);
            // Copied into effectively final locals so the lambdas can use them.
            int want = sent[s], k = s;
            waitFor(() -> server.store().get("orgbills", 1).optInt("status") == want);
            waitFor(() -> texts(wt).endsWith(label[k] + "\n"));
        }
        // a reload shows the same label, and a finished delivery offers only the call
        assertEquals(texts(wt), texts(blv.getAdapter().getView(0, null, blv).findViewById(R.id.iobb_wt)));
        wt.performLongClick();
        // After delivery the positive button is hidden, and the negative button dials the buyer.
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        grantCall();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("tel:13700000000", Shadows.shadowOf(bill).getNextStartedActivity().getDataString());
    }

    /** The first partner's orders, with calls allowed. */
    private ActOrder orders() {
        open();
        grantCall();
        tap(0, R.id.iob_bt_order);
        return next(act, ActOrder.class);
    }

    /** A real upward drag at the bottom of the list. */
    private static void dragUp(RefreshListViewOrder<?> r) {
        ListView l = r.getRefreshableView();
        // Selecting the last row puts the list at its bottom; the idle lets it lay out before the
        // drag.
        l.setSelection(l.getCount() - 1);
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        // Down at y 400, a move to 250, up at 100: an upward drag of 300 px at x 100.
        for (int[] a : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250},
                {MotionEvent.ACTION_UP, 100}}) {
            r.dispatchTouchEvent(MotionEvent.obtain(t, t, a[0], 100, a[1], 0));
        }
    }

    @Test
    public void ordersPagedAndCancelled() throws Exception {
        // Adds 11 delivered orders, OB003 to OB0013, for partner 601. The tel is built by
        // concatenation, e.g. i 12 gives 137000012.
        for (int i = 3; i <= 13; i++) {
            server.store().add("orgorders", o("sobid", 601, "sn", "OB00" + i, "status", 65, "tel", "1370000" + i,
                    "goodsList", new JSONArray()));
        }
        ActOrder o = orders();
        ViewPager vp = o.findViewById(R.id.mt1_vp);
        RefreshListViewOrder<?> normal = (RefreshListViewOrder<?>) vp.getChildAt(0);
        RefreshListViewOrder<?> cancel = (RefreshListViewOrder<?>) vp.getChildAt(1);
        // The first page holds 10 normal orders; the cancelled list has 1.
        waitFor(() -> normal._list.size() == 10 && cancel._list.size() == 1);
        assertTrue(texts(normal._adapter.getView(0, null, normal)).startsWith("单号：\nOB0013\n已送达"));
        View row = cancel._adapter.getView(0, null, cancel);
        assertTrue(texts(row).startsWith("单号：\nOB0002\n已取消"));
        ListView goods = row.findViewById(R.id.iobo_lv_goods);
        assertTrue(texts(goods.getAdapter().getView(0, null, goods)).startsWith("食用油"));

        refuseOnce("get_list_org_buy"); // 拒绝的一页不会卡住下一次上拉
        // The first drag hits the refused request, and the second must still load the last 2 rows,
        // making 12.
        dragUp(normal);
        // Gives the refused reply its turn before the second drag.
        waitFor(() -> true);
        dragUp(normal);
        waitFor(() -> normal._list.size() == 12);
        assertTrue(texts(normal._adapter.getView(11, null, normal)).startsWith("单号：\nOB0001\n已取货"));
        ShadowLooper.idleMainLooper();
        // A further drag only shows the all-loaded toast, and the list stays at 12.
        dragUp(normal);
        assertEquals("所有数据已加载完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(12, normal._list.size());

        ListView l = normal.getRefreshableView();
        // A long press on position 1 (OB0012) dials that order's tel, 137000012.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 1, 1);
        assertEquals("tel:137000012", Shadows.shadowOf(o).getNextStartedActivity().getDataString());
    }

    @Test
    public void longPressOnGoodsLineCallsBuyer() {
        ActOrder o = orders();
        ViewPager vp = o.findViewById(R.id.mt1_vp);
        RefreshListViewOrder<?> cancel = (RefreshListViewOrder<?>) vp.getChildAt(1);
        vp.setCurrentItem(1);
        waitFor(() -> cancel._list.size() == 1);
        ListView l = cancel.getRefreshableView();
        waitFor(() -> l.getChildCount() == 1);
        // The first goods line inside the cancelled order's nested goods list.
        View goods = ((ListView) l.getChildAt(0).findViewById(R.id.iobo_lv_goods)).getChildAt(0);
        int[] at = new int[2], lAt = new int[2];
        goods.getLocationInWindow(at);
        l.getLocationInWindow(lAt);
        // Centre of the goods line, in the list's coordinates.
        float x = at[0] - lAt[0] + goods.getWidth() / 2f, y = at[1] - lAt[1] + goods.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // past the tap timeout, after which the list starts its long-press timer
        int wait = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100;
        // Adds the long-press timeout and a 100 ms margin, so the long press has fired before the
        // up event arrives.
        ShadowLooper.idleMainLooper(wait, TimeUnit.MILLISECONDS);
        l.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // A long press on a goods line must reach its order and dial the buyer.
        assertEquals("tel:13700000000", Shadows.shadowOf(o).getNextStartedActivity().getDataString());
    }
}
