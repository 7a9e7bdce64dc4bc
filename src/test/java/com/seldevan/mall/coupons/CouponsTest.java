/*
 * Runs the coupon screens under Robolectric against the test server: the spend-minus rule list
 * reached from the third tab, the compensated list ActCoupons1, one coupon's detail with its
 * issued, received and used lists, and the issuing screen. Amounts typed in yuan are checked in
 * the store as integers times 100, and deadlines as yyyymmdd integers. Dialog helpers act on the
 * latest shown alert and idle the looper after confirming, so validation toasts and dismissals can
 * be asserted directly.
 */
package com.seldevan.mall.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bianbiangou.mall.R;
import com.seldevan.mall.AppTestBase;
import com.seldevan.mall.activity.ActMain;
import com.seldevan.mall.app.BeanMall;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Coupon rules (ActCoupons2 from tab 3, ActCoupons1), a coupon's detail and issuing coupons. */
public class CouponsTest extends AppTestBase {

    /** The rule lists are kept for the process, across logins; each test starts a fresh server. */
    @Before
    public void clearCache() {
        // Dropping both cached rule lists forces each screen to load from this test's server
        // rather than show rows from an earlier test.
        LogicCoupons.getIns().setRules(null);
        LogicCoupons2.getIns().setRules(null);
    }

    /** Tab 3 → coupons: the spend-X-minus-Y rule list, loaded. */
    private ActCoupons2 openRules() {
        ActCoupons2 act = startRules();
        // The adapter is set only once the rules arrive, so a non-null adapter marks the load as
        // finished.
        waitFor(() -> lv(act).getAdapter() != null);
        return act;
    }

    private ActCoupons2 startRules() {
        ActMain main = login(OWNER, PASSWD);
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(2).select();
        // The tab's views appear only after the selection is processed, hence waiting for the
        // entry to exist.
        waitFor(() -> main.findViewById(R.id.mt3_coupons) != null);
        main.findViewById(R.id.mt3_coupons).performClick();
        Intent it = Shadows.shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActCoupons2.class, it).setup().get();
    }

    /** A rule's tap opens its coupon's detail, loaded. */
    private ActCouponsDetail openDetail() {
        ActCoupons2 rules = openRules();
        lv(rules).performItemClick(null, 0, 0);
        // The detail start may be posted later; peek waits without consuming the intent that get
        // then takes.
        waitFor(() -> Shadows.shadowOf(rules).peekNextStartedActivity() != null);
        Intent it = Shadows.shadowOf(rules).getNextStartedActivity();
        ActCouponsDetail act = Robolectric.buildActivity(ActCouponsDetail.class, it).setup().get();
        // The detail counts as loaded once coupon link "C1#2" appears anywhere in its views.
        waitFor(() -> texts(act.getWindow().getDecorView()).contains("C1#2"));
        return act;
    }

    private static ListView lv(Activity a) {
        return (ListView) a.findViewById(R.id.cal_lv);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void type(AlertDialog dg, int id, String s) {
        ((EditText) dg.findViewById(id)).setText(s);
    }

    private static void confirm(AlertDialog dg) {
        dg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private JSONObject rule(long id) {
        return server.store().get("couponRules", id);
    }

    /** The list of one of the detail's three tabs. */
    private static ListView page(ActCouponsDetail act, String field) throws Exception {
        // The lists are reached through private fields by reflection, so the field names must
        // match ActCouponsDetail exactly.
        java.lang.reflect.Field f = ActCouponsDetail.class.getDeclaredField(field);
        f.setAccessible(true);
        return (ListView) f.get(act);
    }

    @Test
    public void spendMinusRules() throws Exception {
        ActCoupons2 act = openRules();
        assertTrue(texts(lv(act)), texts(lv(act)).contains("满50减5, 有效期72小时"));
        act.getWtb().findViewById(R.id.wtb_iv_right).performClick();
        AlertDialog dg = dialog();
        // Full is still empty here, so saving gives the generic empty-parameter toast.
        type(dg, R.id.cda_et_sub, "10");
        type(dg, R.id.cda_et_valid, "24");
        confirm(dg);
        assertEquals("参数不能为空", toast());
        type(dg, R.id.cda_et_full, "100");
        // A validity too large for the field gets the same toast as an empty one.
        type(dg, R.id.cda_et_valid, "99999999999");
        confirm(dg);
        assertEquals("有效期不能为空", toast());
        // Cleared so the next identical toast text proves that a new toast was shown.
        ShadowToast.reset();
        type(dg, R.id.cda_et_valid, "");
        confirm(dg);
        assertEquals("有效期不能为空", toast());
        assertTrue(dg.isShowing());
        // Refused saves leave the dialog open and the store with only the seeded rule.
        assertEquals(1, server.store().t("couponRules").size());
        type(dg, R.id.cda_et_valid, "24");
        confirm(dg);
        waitFor(() -> !dg.isShowing());
        assertTrue(texts(lv(act)).contains("满100减10, 有效期24小时"));
        // Rule 2: full 100 and sub 10 are stored as 10000 and 1000, compensation equals money, and
        // validity is kept in hours.
        JSONObject r = rule(2);
        assertEquals(101, r.optLong("fk"));
        assertEquals(10000, r.optInt("full"));
        assertEquals(1000, r.optInt("money"));
        assertEquals(1000, r.optInt("compensation"));
        assertEquals(24, r.optInt("validity"));

        // A long press on row 0 opens the edit dialog prefilled with 50 and 5; 8.5 is stored as
        // 850.
        lv(act).getOnItemLongClickListener().onItemLongClick(lv(act), null, 0, 0);
        AlertDialog dg2 = dialog();
        assertEquals("50", ((TextView) dg2.findViewById(R.id.cda_et_full)).getText().toString());
        assertEquals("5", ((TextView) dg2.findViewById(R.id.cda_et_sub)).getText().toString());
        type(dg2, R.id.cda_et_sub, "8.5");
        confirm(dg2);
        waitFor(() -> !dg2.isShowing());
        assertTrue(texts(lv(act)).contains("满50减8.5, 有效期72小时"));
        assertEquals(850, rule(1).optInt("money"));
    }

    @Test
    public void ruleAddedBeforeTheListCame() throws Exception {
        // The first rules request is refused, so the rule is added while the list is still absent,
        // and the list then appears containing it.
        refuseOnce("mall/getCouponsRules");
        ActCoupons2 act = startRules();
        waitFor(() -> true);
        act.getWtb().findViewById(R.id.wtb_iv_right).performClick();
        AlertDialog dg = dialog();
        type(dg, R.id.cda_et_full, "100");
        type(dg, R.id.cda_et_sub, "10");
        type(dg, R.id.cda_et_valid, "24");
        confirm(dg);
        waitFor(() -> lv(act).getAdapter() != null);
        assertTrue(texts(lv(act)).contains("满100减10, 有效期24小时"));
    }

    @Test
    public void compensatedRules() throws Exception {
        login(OWNER, PASSWD);
        // ActCoupons1 is built directly with no intent, after login has set up the session.
        ActCoupons1 act = Robolectric.buildActivity(ActCoupons1.class).setup().get();
        waitFor(() -> lv(act).getAdapter() != null);
        act.getWtb().findViewById(R.id.wtb_iv_right).performClick();
        AlertDialog dg = dialog();
        // Checks run in a fixed order: compensation, total, validity, face value, then
        // compensation not above face value.
        confirm(dg);
        assertEquals("补偿金额不能为空", toast());
        type(dg, R.id.cda_et_compensaction, "2");
        confirm(dg);
        assertEquals("总金额不能为空", toast());
        type(dg, R.id.cda_et_all, "20");
        // The count is derived as total over compensation: 20 / 2 = 10.
        assertEquals("10", ((TextView) dg.findViewById(R.id.cda_tv_num)).getText().toString());
        confirm(dg);
        assertEquals("有效期不能为空", toast());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // A past date is refused with a toast at pick time. Month index 5 is June, so a future
        // pick shows yyyy-06-15.
        pickDate(dg, year - 1);
        assertEquals("有效期须晚于现在", toast());
        pickDate(dg, year + 1);
        assertEquals((year + 1) + "-06-15", ((TextView) dg.findViewById(R.id.cda_et_valid)).getText().toString());
        confirm(dg);
        assertEquals("面值不能为空", toast());
        type(dg, R.id.cda_et_one, "1");
        confirm(dg);
        assertEquals("补偿金额不能大于面值", toast());
        type(dg, R.id.cda_et_one, "5");
        confirm(dg);
        waitFor(() -> !dg.isShowing());
        JSONObject r = rule(2);
        assertEquals(500, r.optInt("money"));
        assertEquals(200, r.optInt("compensation"));
        assertEquals(10, r.optInt("num"));
        assertEquals(10, r.optInt("remain"));
        // The deadline is stored as year * 10000 + 615.
        assertEquals((year + 1) * 10000 + 615, r.optInt("deadline"));
        assertTrue(texts(lv(act)), texts(lv(act)).contains("¥5\n有效期至：\n" + (year + 1) + "-06-15\n总数：\n10\n已领：\n0"));

        // 无人领取：全改；已有3张被领走：只改张数，已领不变
        AlertDialog dg2 = edit(act, R.id.cda_et_one, "6");
        // Changing the face value to 6 keeps the total at 20 and stores money 600.
        assertEquals("20", ((TextView) dg2.findViewById(R.id.cda_et_all)).getText().toString());
        assertEquals(600, rule(2).optInt("money"));
        assertTrue(texts(lv(act)).contains("¥6\n"));
        // 拒绝的过去日期不发送
        lv(act).getOnItemLongClickListener().onItemLongClick(lv(act), null, 1, 1);
        AlertDialog dg3 = dialog();
        pickDate(dg3, year - 1);
        confirm(dg3);
        waitFor(() -> !dg3.isShowing());
        assertEquals((year + 1) * 10000 + 615, rule(2).optInt("deadline"));
        // remain 7 out of num 10 means 3 were taken. A total of 30 then gives num 30 / 2 = 15 and
        // remain 15 - 3 = 12, while taken stays 3.
        r.put("remain", 7).put("used", 1);
        edit(act, R.id.cda_et_all, "30");
        assertEquals(15, rule(2).optInt("num"));
        assertEquals(12, rule(2).optInt("remain"));
        assertTrue(texts(lv(act)), texts(lv(act)).contains("总数：\n15\n已领：\n3"));
        // 添加表单不带上次的补偿金额与张数
        act.getWtb().findViewById(R.id.wtb_iv_right).performClick();
        AlertDialog dg4 = dialog();
        // The add form starts without the previous compensation, so it is refused again.
        type(dg4, R.id.cda_et_one, "5");
        pickDate(dg4, year + 1);
        confirm(dg4);
        assertEquals("补偿金额不能为空", toast());

        lv(act).performItemClick(null, 1, 1);
        waitFor(() -> Shadows.shadowOf(act).peekNextStartedActivity() != null);
        // Tapping row 1 starts the detail with position 1, and the mall bean's list names that
        // coupon "6元红包".
        assertEquals(1, Shadows.shadowOf(act).getNextStartedActivity().getIntExtra(ActCouponsDetail.INTENT_NAME_POSI, -1));
        assertEquals("6元红包", BeanMall.getIns().getListCoupons().get(1).getName());
    }

    /** Long press the new rule, change one field, confirm; returns the dialog. */
    private static AlertDialog edit(ActCoupons1 act, int id, String s) {
        lv(act).getOnItemLongClickListener().onItemLongClick(lv(act), null, 1, 1);
        AlertDialog dg = dialog();
        type(dg, id, s);
        confirm(dg);
        waitFor(() -> !dg.isShowing());
        return dg;
    }

    /**
     * Always picks June 15 of the given year and confirms on the picker, which is the latest
     * dialog at that point.
     */
    private static void pickDate(AlertDialog dg, int year) {
        dg.findViewById(R.id.cda_et_valid).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(year, 5, 15);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void couponDetail() throws Exception {
        ActCouponsDetail act = openDetail();
        String all = texts(act.getWindow().getDecorView());
        assertTrue(all, all.contains("满50减5") && all.contains("已领取") && all.contains("已使用"));
        ListView issued = page(act, "_lvIssueSuc");
        assertEquals(2, issued.getAdapter().getCount());
        // Tapping an issued row and confirming copies its link, which ends in the coupon code.
        issued.performItemClick(null, 0, 0);
        confirm(dialog());
        ClipboardManager cb = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cb.getText().toString().endsWith("/bbg/wechat/index.html?C1#2"));

        ListView got = page(act, "_lvReceive");
        ListView used = page(act, "_lvUsed");
        assertEquals(2, got.getAdapter().getCount());
        assertEquals("吴先生", ((BeanCouponsBuyer) got.getAdapter().getItem(0)).getName());
        assertEquals(1, ((BeanCouponsBuyer) used.getAdapter().getItem(1)).getNum());
        // With CALL_PHONE granted, a long press on a receiver starts a direct call to that buyer's
        // number.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        got.getOnItemLongClickListener().onItemLongClick(got, null, 1, 1);
        Intent call = Shadows.shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void issueCoupons() throws Exception {
        ActCouponsDetail detail = openDetail();
        detail.findViewById(R.id.wtb_tv_right).performClick();
        // Issuing is started for a result; the same intent is used later to send RESULT_OK back to
        // the detail.
        Intent it = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        ActIssue act = Robolectric.buildActivity(ActIssue.class, it).setup().get();
        assertTrue(texts(act.findViewById(R.id.cai_wtb)).contains("满50减5"));
        act.findViewById(R.id.cai_bt_issue).performClick();
        // Per-user count is checked before the number of users.
        assertEquals("请输入每人张数", toast());
        ((EditText) act.findViewById(R.id.cai_et_num_per_user)).setText("3");
        act.findViewById(R.id.cai_bt_issue).performClick();
        assertEquals("请输入发放人数", toast());
        ((EditText) act.findViewById(R.id.cai_et_num_user)).setText("2");
        act.findViewById(R.id.cai_bt_issue).performClick();
        waitFor(act::isFinishing);
        assertEquals("优惠券已发放", toast());
        List<JSONObject> l = server.store().where("couponIssued", "cid", 1);
        // Two seeded rows plus one per user for cid 1; the newest has num 3 and wxid 201.
        assertEquals(4, l.size());
        assertEquals(3, l.get(3).optInt("num"));
        assertEquals(201, l.get(3).optLong("wxid"));
        // After the result, the detail reloads its issued list, which now shows four rows, the
        // newest ending in C4#2.
        Shadows.shadowOf(detail).receiveResult(it, Activity.RESULT_OK, null);
        ListView issued = page(detail, "_lvIssueSuc");
        assertEquals(4, issued.getAdapter().getCount());
        assertTrue(issued.getAdapter().getItem(3).toString().endsWith("/bbg/wechat/index.html?C4#2"));
    }
}
