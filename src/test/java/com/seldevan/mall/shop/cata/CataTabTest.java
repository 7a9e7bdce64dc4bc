/*
 * Tests the main activity's category grid on the second tab against the test server: which cells
 * and shops show, adding and editing categories with an icon from the image picker, changing their
 * status, deleting and reordering them. openTab logs in and blocks until the grid and the shop
 * list of the selected category are loaded. The helpers read the grid through fresh adapter views,
 * press buttons on the newest alert dialog and answer the picker with a PNG written to the cache.
 * Server records are read by id under the store's lock, so a check never runs halfway through the
 * server changing a record.
 */
package com.seldevan.mall.shop.cata;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import bbgserver.BbgServer;

import com.bianbiangou.mall.R;
import com.seldevan.mall.AppTestBase;
import com.seldevan.mall.activity.ActMain;
import com.seldevan.mall.shop.DBShop;
import com.seldevan.mall.utils.AsynImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.view.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Tab 2, the shop categories: browse, add with an icon, edit, status, delete, reorder. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CataTabTest extends AppTestBase {

    /**
     * Expected shops() text for 美食: rows joined by ';', with each row's newlines turned into
     * spaces.
     */
    private static final String FOOD = "一品茶饮;川味小馆 46分;甜心面包 休息中 50分";
    /**
     * Cell marker colours seen in the tests: white marks the selected cell, brown1 a category with
     * status 0 and gray one with status 1.
     */
    private static final int WHITE = com.seldevan.common.R.color.white, GRAY = R.color.app_text_color_gray;

    private ActMain act;
    private GridView grid;

    /**
     * The lambda assigns grid as it polls, so grid is set as soon as the view exists. It also
     * waits for shop rows, because the selected category's shops load after the grid.
     */
    private void openTab(String account) {
        act = login(account, PASSWD);
        ((TabLayout) act.findViewById(R.id.am_tabs)).getTabAt(1).select();
        waitFor(() -> (grid = act.findViewById(R.id.mt2_gr_catalog)) != null && grid.getAdapter() != null
                && shopList().getAdapter().getCount() > 0);
    }

    private ListView shopList() {
        return ((PullToRefreshListView) act.findViewById(R.id.id_goods_list)).getRefreshableView();
    }

    /**
     * Passing a null convertView makes a new view each call, so each call reflects the adapter's
     * current state and no view is reused between reads.
     */
    private View cell(int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    /**
     * The last entry is the add cell, 添加分类, whenever the grid has one.
     */
    private String cells() {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            l.add(texts(cell(i)).trim());
        }
        return String.join(",", l);
    }

    private String shops() {
        List<String> l = new ArrayList<>();
        ListView lv = shopList();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            l.add(texts(lv.getAdapter().getView(i, null, lv)).trim().replace('\n', ' '));
        }
        return String.join(";", l);
    }

    /**
     * The cast assumes the marker's background is a plain colour drawable; it compares against the
     * colour resolved from the activity's resources.
     */
    private boolean bg(int i, int color) {
        View v = cell(i).findViewById(R.id.id_item_shop_classify_v);
        return ((ColorDrawable) v.getBackground()).getColor() == act.getResources().getColor(color);
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void setText(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    private void longPress(int i) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, i, i);
    }

    /** Long press a category, "set status", pick a row (none if < 0) and confirm. */
    private void setStatus(int i, int row) {
        longPress(i);
        press(BUTTON_NEGATIVE);
        if (row >= 0) {
            Shadows.shadowOf(dialog()).clickOnItem(row);
        }
        press(BUTTON_POSITIVE);
    }

    /** Taps the dialog's picture and answers the image picker with a PNG of size x size. */
    private void pickPicture(int size) throws Exception {
        dialog().findViewById(R.id.id_dialog_classify_img).performClick();
        // The picker is started for a result, so the intent is read from the list of for-result
        // starts.
        waitFor(() -> Shadows.shadowOf(act).peekNextStartedActivityForResult() != null);
        Intent ask = Shadows.shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", ask.getAction() + " " + ask.getType());
        File png = new File(act.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank size × size bitmap compressed to PNG, so the app's decoded icon width can be
            // checked against size.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(act).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /**
     * 0 when the view has no drawable or the drawable is not a bitmap.
     */
    private static int width(ImageView iv) {
        Bitmap bm = iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
        return bm == null ? 0 : bm.getWidth();
    }

    private JSONObject cat(long id) {
        synchronized (server.store()) {
            return server.store().get("cats", id);
        }
    }

    /** The sn of categories 11, 12, 13 on the server. */
    private String sns() {
        // The initial order is 1,2,3. Moving 果蔬 to the top gives 2,3,1.
        return cat(11).optInt("sn") + "," + cat(12).optInt("sn") + "," + cat(13).optInt("sn");
    }

    private void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void browseCategoriesAndShops() throws Exception {
        // A value unique to this run, so the address checks below can only pass if it came from
        // the server.
        String addr = "幸福路 " + System.nanoTime();
        synchronized (server.store()) {
            // coopStatus 2 on mshop 404 is what shows 下架 on 鲜果超市's row.
            server.store().get("mshops", 404).put("coopStatus", 2);
            server.store().get("shops", 301).put("addr", addr);
            server.store().get("shops", 302).put("addr", addr);
        }
        openTab(OWNER);
        assertEquals("美食,超市,果蔬,添加分类", cells());
        assertTrue(bg(0, WHITE) && bg(1, R.color.brown1) && bg(2, GRAY));
        assertEquals(FOOD, shops());
        // The local shop map is keyed first by 101 and then by shop id.
        assertEquals(addr, DBShop.getIns(act).getMapShop(101L).get(301L).getAddr());

        // Selecting cell 1 loads only its shops and moves the white marker to it.
        grid.performItemClick(null, 1, 1);
        waitFor(() -> shopList().getAdapter().getCount() == 1);
        assertEquals("鲜果超市 下架 40分", shops());
        assertTrue(bg(1, WHITE));
        assertEquals(addr, DBShop.getIns(act).getMapShop(101L).get(302L).getAddr());

        // the tab asks for the storage permission; a refusal says why
        String perm = Manifest.permission.READ_EXTERNAL_STORAGE;
        assertEquals(perm, Shadows.shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal goes straight to the activity's permission callback with the same permission
        // it asked for.
        act.onRequestPermissionsResult(96, new String[] {perm}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("未获存储权限，图片无法显示", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restrictedUserSeesOnlyHisCategories() {
        openTab("13800000001");
        // This account sees neither the other categories nor the add cell.
        assertEquals("美食", cells());
        assertEquals(FOOD, shops());
    }

    @Test
    public void addCategoryWithIcon() throws Exception {
        openTab(OWNER);
        // Position 3 is the add cell, and a tap on it opens the add dialog.
        grid.performItemClick(null, 3, 3);
        setText(R.id.id_dialog_classify, "早餐");
        pickPicture(8);
        assertEquals(8, width(dialog().findViewById(R.id.id_dialog_classify_img)));
        press(BUTTON_POSITIVE);
        waitFor(() -> grid.getAdapter().getCount() == 5);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("美食,超市,果蔬,早餐,添加分类", cells());
        assertTrue(bg(3, WHITE));
        assertEquals(0, shopList().getAdapter().getCount());
        JSONObject c = cat(14);
        // The new category gets id 14, type 0 and sn 4, one after the three existing ones.
        assertEquals("早餐 0 4", c.optString("name") + " " + c.optInt("type") + " " + c.optInt("sn"));

        // the cell downloads the icon from the file address and caches it where the loader reads it
        String icon = c.optString("icon");
        ImageView iv = cell(3).findViewById(R.id.isc_img);
        // The cache file is named by the icon's file name under bbgmall/tmp in external storage.
        File cache = new File(Environment.getExternalStorageDirectory(), "bbgmall/tmp/" + icon);
        waitFor(() -> cache.exists() && width(iv) == 8);
        assertEquals(8, width(cell(3).findViewById(R.id.isc_img)));
    }

    @Test
    public void addCategoryChecks() {
        openTab(OWNER);
        grid.performItemClick(null, 3, 3);
        press(BUTTON_POSITIVE);
        assertEquals("分类名称不能为空", ShadowToast.getTextOfLatestToast());

        // A long press on the add cell opens the add dialog as well. Choosing link with no link is
        // refused, and the store still holds three categories under 101.
        longPress(3);
        setText(R.id.id_dialog_classify, "会员");
        dialog().findViewById(R.id.dc_rb_link).performClick();
        press(BUTTON_POSITIVE);
        assertEquals("链接不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.store().where("cats", "fk", 101).size());

        grid.performItemClick(null, 3, 3);
        setText(R.id.id_dialog_classify, "会员");
        dialog().findViewById(R.id.dc_rb_link).performClick();
        setText(R.id.dc_et_link, "http://m.example/vip");
        press(BUTTON_POSITIVE);
        waitFor(() -> grid.getAdapter().getCount() == 5);
        // A link category is stored as type 3 with the link in cont.
        assertEquals("3 http://m.example/vip", cat(14).optInt("type") + " " + cat(14).optString("cont"));
    }

    @Test
    public void editCategory() throws Exception {
        openTab(OWNER);
        longPress(1);
        // On the long-press dialog the positive button opens the edit dialog, filled with the
        // current name.
        press(BUTTON_POSITIVE);
        assertEquals("超市", ((EditText) dialog().findViewById(R.id.id_dialog_classify)).getText().toString());
        setText(R.id.id_dialog_classify, "生鲜超市");
        pickPicture(6);
        press(BUTTON_POSITIVE);
        waitToast("成功");
        assertEquals("美食,生鲜超市,果蔬,添加分类", cells());
        String icon = cat(12).optString("icon");
        // The picked picture was uploaded, and the server's file map holds it under the stored
        // icon name.
        assertTrue(server.store().files.containsKey(icon));

        // editing again shows the icon and keeps it when no picture is picked
        longPress(1);
        press(BUTTON_POSITIVE);
        ImageView iv = dialog().findViewById(R.id.id_dialog_classify_img);
        waitFor(() -> width(iv) == 6);
        setText(R.id.id_dialog_classify, "超市");
        press(BUTTON_POSITIVE);
        waitFor(() -> "超市".equals(cat(12).optString("name")));
        assertEquals(icon, cat(12).optString("icon"));
        assertEquals("美食", cat(11).optString("name"));
    }

    @Test
    public void enableAndDisableCategories() throws Exception {
        openTab(OWNER);
        // Row 1 stores status 1, and the marker turns gray.
        setStatus(1, 1);
        waitToast("设置成功");
        assertEquals(1, cat(12).optInt("status"));
        assertTrue(bg(1, GRAY));

        // Resetting the toast keeps waitToast from matching the toast left over from the previous
        // change.
        ShadowToast.reset();
        setStatus(2, 0);
        waitToast("设置成功");
        assertEquals(0, cat(13).optInt("status"));
        assertTrue(bg(2, R.color.brown1));

        // confirming without a choice leaves the category as it is
        ShadowToast.reset();
        setStatus(1, -1);
        // Gives any request time to come back and show a toast. A null toast then shows that
        // nothing was sent.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, cat(12).optInt("status"));
    }

    @Test
    public void deleteCategory() {
        openTab(OWNER);
        // Confirming the delete removes category 11 and its mshops. 超市 moves to index 0 and stays
        // selected with its one shop.
        setStatus(0, 2);
        press(BUTTON_POSITIVE);
        waitFor(() -> grid.getAdapter().getCount() == 3 && shopList().getAdapter().getCount() == 1);
        assertEquals("超市,果蔬,添加分类", cells());
        assertTrue(bg(0, WHITE));
        assertEquals("鲜果超市 40分", shops());
        assertNull(cat(11));
        assertTrue(server.store().where("mshops", "mcid", 11).isEmpty());

        // the delete dialog's other button takes the category offline instead
        setStatus(0, 2);
        // Negative sets status 1 and keeps the category in the grid.
        press(BUTTON_NEGATIVE);
        waitToast("设置成功");
        assertEquals(1, cat(12).optInt("status"));
        assertEquals("超市,果蔬,添加分类", cells());
    }

    @Test
    public void reorderCategories() {
        openTab(OWNER);
        longPress(2);
        // The neutral button opens the ordering dialog listing the category names.
        press(BUTTON_NEUTRAL);
        assertEquals("美食\n超市\n果蔬\n", texts(dialog().findViewById(R.id.dso_lv)));
        dialog().findViewById(R.id.dso_bt_top).performClick();
        press(BUTTON_POSITIVE);
        // The grid reorders at once, before the save toast, and the selection follows 美食 to index
        // 1.
        assertEquals("果蔬,美食,超市,添加分类", cells());
        assertTrue(bg(1, WHITE));
        waitToast("排序已保存");
        assertEquals("2,3,1", sns());

        longPress(1);
        press(BUTTON_NEUTRAL);
        dialog().findViewById(R.id.dso_bt_bottom).performClick();
        press(BUTTON_POSITIVE);
        // 美食 moves to the bottom and stays selected at index 2, so its shop list is unchanged.
        assertEquals("果蔬,超市,美食,添加分类", cells());
        assertTrue(bg(2, WHITE));
        waitFor(() -> "3,2,1".equals(sns()));
        assertEquals(FOOD, shops());
    }

    /** Threads of image loaders, alive or waiting. */
    private static long loaderThreads() {
        return Thread.getAllStackTraces().values().stream().filter(st -> java.util.Arrays.stream(st)
                .anyMatch(e -> e.getClassName().startsWith(AsynImageLoader.class.getName()))).count();
    }

    @Test
    public void selectionAndShopsFollowTheirCategory() {
        openTab(OWNER);
        // 超市 then 果蔬 tapped before the first reply: 超市's late shops stay out of 果蔬's list
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        // An always-true condition only lets the pending replies run.
        waitFor(() -> true);
        assertEquals("", shops());
        grid.performItemClick(null, 1, 1);
        // deleting a category before the selected one keeps 超市 selected
        setStatus(0, 2);
        press(BUTTON_POSITIVE);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // After category 0 is deleted, 超市 sits at index 0 and is still white.
        assertTrue(bg(0, WHITE));
        // drawing the cells starts no image loader thread of its own
        long threads = loaderThreads();
        cells();
        assertEquals(threads, loaderThreads());
        // the tab made again (rotation) adds no second add cell
        act = Robolectric.buildActivity(ActMain.class, act.getIntent()).setup().get();
        ((TabLayout) act.findViewById(R.id.am_tabs)).getTabAt(1).select();
        waitFor(() -> (grid = act.findViewById(R.id.mt2_gr_catalog)) != null && grid.getAdapter() != null);
        assertEquals("超市,果蔬,添加分类", cells());
    }

    @Test
    public void addShopWhileCategoriesFailed() {
        // Every category request fails, so no category ever loads.
        server.on("mall/get_shop_c", rq -> BbgServer.fail("忙"));
        act = login(OWNER, PASSWD);
        ((TabLayout) act.findViewById(R.id.am_tabs)).getTabAt(1).select();
        waitFor(() -> act.findViewById(R.id.mt2_wtb) != null);
        act.findViewById(R.id.mt2_wtb).findViewById(R.id.wtb_iv_right).performClick();
        // With no categories loaded, the add button gives a toast instead of opening the add
        // screen.
        assertEquals("没有可用的分类", ShadowToast.getTextOfLatestToast());
    }
}
