/*
 * Walks the owner's finance screens on top of the shared test server. openFinance logs in, goes
 * through the third tab into ActFinance and waits for the income. The helpers then read views,
 * answer the withdrawal password dialog, or build whatever activity the current one started.
 * Checks read both the screen and the server store: the owner's income, the bills written and the
 * stored phone number. Because Robolectric only records started activities and results, the tests
 * build each next activity from its intent and hand results back by hand.
 */
package com.seldevan.mall.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bianbiangou.mall.R;
import com.seldevan.common.myinfo.ActSetMyTel;
import com.seldevan.mall.AppTestBase;
import com.seldevan.mall.activity.ActMain;
import com.seldevan.mall.app.BeanMall;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 63-67: income, card, withdrawal, bills and my phone, from tab 3's finance entry. */
public class FinanceTest extends AppTestBase {

    /**
     * openFinance sets this field, and text and draw read it, so each test must call openFinance
     * before using them.
     */
    private ActFinance fin;

    /** Tab 3 → finance; waits until the income (and with it the account id) is in. */
    private ActFinance openFinance() {
        ActMain main = login(OWNER, PASSWD);
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(2).select();
        // Waits for the mall bean to finish loading before tapping the entry.
        waitFor(() -> BeanMall.getIns().isInited());
        main.findViewById(R.id.mt3_finance).performClick();
        // Robolectric records the start instead of launching it, so the activity is built from
        // that intent to get the same extras.
        Intent it = Shadows.shadowOf(main).getNextStartedActivity();
        fin = Robolectric.buildActivity(ActFinance.class, it).setup().get();
        // The available amount is filled in only after the income arrives, which is the signal
        // that the page is loaded.
        waitFor(() -> text(R.id.af_tv_can).length() > 0);
        return fin;
    }

    private String text(int id) {
        return ((TextView) fin.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the recorded intent, so each call builds the latest
        // activity that from started.
        return Robolectric.buildActivity(cls, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Types the amount, taps "apply" and answers the password dialog. */
    private void draw(String amount, String passwd) {
        ((EditText) fin.findViewById(R.id.af_tv_draw)).setText(amount);
        fin.findViewById(R.id.af_bt_confirm).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(d).getView()).setText(passwd);
        assertEquals("取消", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Button ok = d.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        // Runs the work the button posts to the main looper before the caller checks toasts or the
        // page.
        ShadowLooper.idleMainLooper();
    }

    private JSONObject owner() {
        // User 1001 is the owner that OWNER logs in as, as the parseId and phone checks below
        // confirm.
        return server.store().get("users", 1001);
    }

    @Test
    public void showsIncomeAndDefaultCard() {
        openFinance();
        assertEquals("1250", text(R.id.af_tv_total));
        assertEquals("1250", text(R.id.af_tv_can));
        waitFor(() -> text(R.id.af_tv_card).equals("6222 **** **** 8888\n工商银行"));
    }

    @Test
    public void withdrawIsKeptAndBlocksASecondOne() {
        openFinance();
        waitFor(() -> text(R.id.af_tv_card).startsWith("6222"));
        draw("100", PASSWD);
        waitFor(() -> fin.findViewById(R.id.af_tv_apply).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.af_tv_apply).contains("6222 **** **** 8888\n工商银行，金额¥100"));
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertFalse(fin.findViewById(R.id.af_tv_draw).isFocusable());
        // The store keeps money in hundredths. The 1250 shown is 125000, and withdrawing 100
        // leaves 115000 and writes a bill of -10000.
        assertEquals(115000, owner().optLong("income"));
        // Takes the first bill with optType 1, which is the one the withdrawal wrote.
        JSONObject bill = server.store().first("bills", "optType", 1);
        assertEquals(-10000, bill.optLong("num"));
        assertEquals(1, bill.optLong("cardId"));

        // A second tap shows the already-applied message instead of opening the password dialog
        // again.
        fin.findViewById(R.id.af_bt_confirm).performClick();
        assertEquals(fin.getString(R.string.t_draw_applied),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withdrawRefusesEmptyTooMuchAndWrongPassword() {
        openFinance();
        waitFor(() -> text(R.id.af_tv_card).startsWith("6222"));
        draw("", PASSWD);
        assertEquals(fin.getString(R.string.t_draw_null), ShadowToast.getTextOfLatestToast());
        // 1250.01 exceeds the available 1250 by one hundredth and is refused.
        draw("1250.01", PASSWD);
        assertEquals(fin.getString(R.string.t_draw_too_much), ShadowToast.getTextOfLatestToast());
        // The wrong password is rejected by the server, so the toast arrives asynchronously and
        // has to be waited for.
        draw("10", "000000");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, fin.findViewById(R.id.af_tv_apply).getVisibility());
        // After all three refusals, no apply notice is shown and the income is still 125000.
        assertEquals(125000, owner().optLong("income"));
    }

    @Test
    public void pickedCardIsUsedForTheWithdrawal() {
        openFinance();
        waitFor(() -> text(R.id.af_tv_card).startsWith("6222"));
        fin.findViewById(R.id.af_tv_card).performClick();
        // peek leaves the intent queued, so next can still build the picker from it, and it can
        // later be passed to receiveResult.
        Intent it = Shadows.shadowOf(fin).peekNextStartedActivity();
        assertEquals(1001, it.getLongExtra("parseId", 0));
        ActFinanceCard pick = next(fin, ActFinanceCard.class);
        ListView lv = pick.findViewById(R.id.afc_lv);
        waitFor(() -> lv.getAdapter().getCount() == 2); // the invalid card is not offered
        // Position 1 picks the second card offered.
        lv.performItemClick(null, 1, 1);
        assertTrue(pick.isFinishing());
        // Robolectric does not deliver the picker's result by itself, so the test hands its result
        // intent to the finance page.
        Shadows.shadowOf(fin).receiveResult(it, Activity.RESULT_OK, Shadows.shadowOf(pick).getResultIntent());
        assertEquals("wang@pay.test\n支付宝", text(R.id.af_tv_card));

        draw("10", PASSWD);
        waitFor(() -> fin.findViewById(R.id.af_tv_apply).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.af_tv_apply).contains("wang@pay.test"));
        // The withdrawal bill records card 2, the one just picked, not the default card 1.
        assertEquals(2, server.store().first("bills", "optType", 1).optLong("cardId"));
    }

    @Test
    public void withoutCardAsksToAddOne() {
        // With the cards table empty, the owner has no default card.
        server.store().t("cards").clear();
        openFinance();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && fin.getString(R.string.af_dm_no_card).equals(
                        String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActFinanceCard pick = next(fin, ActFinanceCard.class);
        // The picker shows its empty view when there are no cards.
        waitFor(() -> pick.findViewById(R.id.afc_tv_empty).getVisibility() == View.VISIBLE);

        // Clears the recorded dialogs, so the latest dialog checked next can only come from the
        // confirm tap.
        ShadowAlertDialog.reset();
        fin.findViewById(R.id.af_bt_confirm).performClick();
        assertEquals(fin.getString(R.string.af_dm_no_card),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static String row(ListView lv, int i) {
        // Passing null as the convertView renders a fresh row.
        return texts(lv.getAdapter().getView(i, null, lv));
    }

    @Test
    public void billsByPeriod() {
        // Bill 2 loses its description, so the two bills listed under custom differ in that field
        // and a reused row could carry it over.
        server.store().get("bills", 2).remove("descr");
        openFinance();
        fin.findViewById(R.id.wtb_tv_right).performClick();
        ActFinanceBill bill = next(fin, ActFinanceBill.class);
        ListView lv = bill.findViewById(R.id.afb_lv);
        assertEquals(View.GONE, bill.findViewById(R.id.afi_rb_period_pre).getVisibility());

        bill.findViewById(R.id.afi_rb_yest).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 1 && row(lv, 0).contains("+53.00"));
        // A row reads type, amount, then balance 1213.50 and the income description at the end.
        assertTrue(row(lv, 0).startsWith("订单\n+53.00") && row(lv, 0).endsWith("余额：\n1213.50\n订单收入\n"));
        // A long press opens a dialog listing the bill's parts. Its first entry carries the same
        // +53.00.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(d.getListView().getAdapter().getView(0, null, lv)).startsWith("餐厅收入\n+53.00"));

        bill.findViewById(R.id.afi_rb_today).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 1 && row(lv, 0).contains("+36.50"));
        bill.findViewById(R.id.afi_rb_custom).performClick();
        // Choosing custom empties the list until the query is pressed.
        assertEquals(0, lv.getAdapter().getCount());
        bill.findViewById(R.id.wq_bt_query).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) { // 复用的行不留上一张账单的说明
            // Renders each row into the other row's recycled view, in both directions, and
            // requires the result to equal a fresh rendering.
            assertEquals(row(lv, 1 - i), texts(lv.getAdapter().getView(1 - i, lv.getAdapter().getView(i, null, lv), lv)));
        }

        // The bill-detail entry on the finance page opens the same bill activity, which lists both
        // bills.
        fin.findViewById(R.id.af_tv_bi_detail).performClick();
        ActFinanceBill detail = next(fin, ActFinanceBill.class);
        ListView lvd = detail.findViewById(R.id.afb_lv);
        waitFor(() -> lvd.getAdapter().getCount() == 2);
    }

    @Test
    public void changeMyTel() {
        openFinance();
        fin.findViewById(R.id.af_tv_tel).performClick();
        ActSetMyTel set = next(fin, ActSetMyTel.class);
        TextView tel = set.findViewById(R.id.csmt_tv_tel);
        assertEquals(OWNER, tel.getText().toString());
        set.findViewById(R.id.wtb_tv_right).performClick();
        // Saving with no number entered gives the empty-number toast.
        assertEquals(set.getString(R.string.t_tel_null), ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.csmt_et_tel)).setText("12ab3");
        set.findViewById(R.id.wtb_tv_right).performClick();
        // A condition that is already true is used only to let pending work run before the checks
        // that nothing changed.
        waitFor(() -> true);
        assertEquals(set.getString(R.string.t_tel_illegal), ShadowToast.getTextOfLatestToast());
        assertEquals(OWNER, tel.getText().toString());
        // The server still holds the old number after the illegal input.
        assertEquals(OWNER, owner().optString("tel"));

        ((EditText) set.findViewById(R.id.csmt_et_tel)).setText("13911112222");
        set.findViewById(R.id.wtb_tv_right).performClick();
        waitFor(() -> tel.getText().toString().equals("13911112222"));
        assertEquals("13911112222", owner().optString("tel"));
        // A newly built page shows the new number, so the change outlives the page that made it.
        TextView again = Robolectric.buildActivity(ActSetMyTel.class).setup().get().findViewById(R.id.csmt_tv_tel);
        assertEquals("13911112222", again.getText().toString());
    }
}
