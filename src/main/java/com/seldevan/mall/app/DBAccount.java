/*
 * Account storage for the merchant app, built on DBAccountBase. It names the extra stored columns:
 * cids for the user, and fid, wxid, tag and status for the department. It also fills those columns
 * from the login JSON. Once the base class has restored the main record, initMainSuc loads the
 * shop map into the BeanMall singleton through DBShop. The instance is created by
 * BbgConfig.initDBAccount, and getIns returns null until then. The add and update finish hooks do
 * nothing here.
 */
package com.seldevan.mall.app;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.DBAccountBase;
import com.seldevan.mall.shop.DBShop;

import org.json.JSONObject;

public final class DBAccount extends DBAccountBase {

    private static DBAccount _db;
    private BeanMall _main;
    private DBShop _dbShop;

    protected DBAccount(Context mContext) {
        super(mContext);

        // Both singletons are fetched once here and kept for the object's lifetime.
        _main = BeanMall.getIns();
        _dbShop = DBShop.getIns(mContext);
    }

    static DBAccount initDBAccount(Application mContext) {
        _db = new DBAccount(mContext);
        return _db;
    }

    public static DBAccount getIns() {
        return _db;
    }

    /**
     * The cursors and ids are not used; only the shop map is loaded.
     */
    @Override
    public void initMainSuc(Cursor curUser, long uidloc, Cursor curDpm, long didloc) {
        _main.initInfo(_dbShop);
    }

    @Override
    public String getInitUserParams() {
        return "cids,";
    }

    @Override
    protected void fillUserOfLoginSuc(ContentValues cvUser, JSONObject jo) {
        cvUser.put("cids", BbgJSONUtil.getString(jo, "cids"));
    }

    @Override
    public String getInitDpmParams() {
        // This order fixes the column indexes 0 to 3 that BeanMall.init reads, so the two must
        // change together.
        return "fid,wxid,tag,status,";
    }

    @Override
    protected void fillDpmOfLoginSuc(ContentValues values, JSONObject jo) {
        // Any of these keys missing from the login JSON is stored as 0.
        values.put("tag", BbgJSONUtil.getInt(jo, "tag", 0));
        values.put("status", BbgJSONUtil.getInt(jo, "status", 0));
        values.put("fid", BbgJSONUtil.getLong(jo, "fid", 0));
        values.put("wxid", BbgJSONUtil.getLong(jo, "wxid", 0));
    }

    @Override
    protected void addMainFinish(long didLoc, JSONObject jo) {

    }

    @Override
    protected void updateMainFinish(long pid, JSONObject jo) {

    }

    @Override
    protected void addUserFinish(long uid, JSONObject jo) {

    }

    @Override
    protected void updateUserFinish(long uid, JSONObject jo) {

    }
}
