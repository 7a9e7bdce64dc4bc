/*
 * Drives the notice screen through its UI against the test server from AppTestBase, then checks
 * both the list and the server's "notices" table. open() logs in as the owner, selects the third
 * main tab and builds ActNotice from the intent the main activity started. It then waits until the
 * list shows the two notices the store begins with. Row actions go through opt(), which clicks a
 * row and then one of the three dialog buttons, and fill() types into the edit dialog and confirms
 * it.
 */
package com.seldevan.mall.notice;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bianbiangou.mall.R;
import com.seldevan.mall.AppTestBase;
import com.seldevan.mall.activity.ActMain;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Notices: tab 3 → ActNotice. */
public class NoticeTest extends AppTestBase {

    private ActNotice act;
    private ListView lv;

    @Before
    public void open() {
        // Without this reset, open() could count rows left by an earlier test's add or delete
        // instead of the server's two.
        LogicNotice.getIns().setListNotice(null); // cached across tests
        ActMain main = login(OWNER, PASSWD);
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(2).select();
        // Selecting a tab posts work to the main looper, so the third tab's views, including
        // mt3_notice, only exist after idling.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.mt3_notice).performClick();
        // Robolectric only records the started intent, so the activity is built from it by hand
        // and gets the same extras.
        act = Robolectric.buildActivity(ActNotice.class, shadowOf(main).getNextStartedActivity()).setup().get();
        lv = act.findViewById(R.id.asn_lv);
        // The adapter is set only after the server reply, so tests must not click rows until both
        // the adapter and the two rows are there.
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 2);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Row is passed as both position and id, with no view. In these tests the positive button
     * leads to the edit dialog, the negative one to a choice list, and the neutral one to the
     * ordering dialog.
     */
    private void opt(int row, int button) {
        lv.performItemClick(null, row, row);
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The radio must pick the notice kind whose text field is named by field. The refusal test
     * calls this three times on one dialog, so a refused save leaves the dialog open and usable.
     */
    private static void fill(AlertDialog d, String cont, int radio, int field, String value) {
        ((TextView) d.findViewById(R.id.dn_et_cont)).setText(cont);
        d.findViewById(radio).performClick();
        ((TextView) d.findViewById(field)).setText(value);
        d.getButton(BUTTON_POSITIVE).performClick();
    }

    private JSONObject notice(long id) {
        return server.store().get("notices", id);
    }

    @Test
    public void addsUrlNotice() {
        act.findViewById(com.seldevan.common.R.id.wtb_iv_right).performClick();
        // Spaces around the content are expected to be trimmed, since the stored name is asserted
        // without them.
        fill(dialog(), " 新店开业 ", R.id.dn_rb_url, R.id.dn_et_url, "http://a.cn");
        waitFor(() -> lv.getCount() == 3);
        JSONObject n = notice(3);
        assertEquals("新店开业 3 http://a.cn", n.optString("name") + " " + n.optInt("type") + " " + n.optString("params"));
    }

    @Test
    public void addRefusesEmptyContentBadTelAndNonHttpUrl() {
        act.findViewById(com.seldevan.common.R.id.wtb_iv_right).performClick();
        AlertDialog d = dialog();
        fill(d, "  ", R.id.dn_rb_ordinary, R.id.dn_et_url, "");
        assertEquals("公告内容不能为空", getTextOfLatestToast());
        // "12345" is too short to pass as a phone number.
        fill(d, "订餐", R.id.dn_rb_tel, R.id.dn_et_tel, "12345");
        assertEquals("电话号码不合法", getTextOfLatestToast());
        fill(d, "官网", R.id.dn_rb_url, R.id.dn_et_url, "www.a.cn");
        assertEquals("链接须以http开头", getTextOfLatestToast());
        // Idling lets any request a refused save might have posted reach the store before the
        // table is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, server.store().t("notices").size());
    }

    @Test
    public void editsNotice() {
        opt(1, BUTTON_POSITIVE);
        fill(dialog(), "订餐电话", R.id.dn_rb_tel, R.id.dn_et_tel, "13812345678");
        waitFor(() -> "设置成功".equals(getTextOfLatestToast()));
        assertEquals("订餐电话 13812345678", notice(2).optString("name") + " " + notice(2).optString("params"));
    }

    @Test
    public void hidesNotice() {
        opt(0, BUTTON_NEGATIVE);
        // Item 1 of the choice list hides the notice. The row then gets a hidden prefix, and the
        // server's normal flag turns false.
        shadowOf(dialog()).clickOnItem(1);
        waitFor(() -> !notice(1).optBoolean("normal") && texts(lv).startsWith("[已隐藏]"));
    }

    @Test
    public void reordersNotice() {
        opt(1, BUTTON_NEUTRAL);
        AlertDialog d = dialog();
        // The top button moves the chosen row first; the positive button then saves. Notice 2 ends
        // with sn 1 and shows first.
        d.findViewById(R.id.dso_bt_top).performClick();
        d.getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> "排序已保存".equals(getTextOfLatestToast()));
        assertEquals(1, notice(2).optInt("sn"));
        assertTrue(texts(lv).startsWith("客服电话"));
    }

    @Test
    public void deletesNotice() {
        opt(1, BUTTON_NEGATIVE);
        // Item 2 asks for deletion. The idle lets the confirm dialog show before its positive
        // button is pressed.
        shadowOf(dialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        dialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> lv.getCount() == 1);
        assertEquals(null, notice(2));
    }
}
