/*
 * Stores orders in the local order_info table, one row per id and type pair, and reads them back.
 * A DBOrder is created once through getIns and reused, and all methods run through the inherited
 * dbm handle. insertOrUpdate first queries for the id and type, then either updates or inserts.
 * insertOrUpdatePrint keeps a per-order print counter, and the sync methods stamp rows as sent
 * with the current time. getOrderDetail fills an OrderBean from one stored row.
 */
package com.seldevan.mall.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.seldevan.common.util.DBBase;

public class DBOrder extends DBBase {
    private static DBOrder ins = null;

    private final String sqlGetOrderShop;

    /**
     * Created on the first call; later calls return the same instance and ignore their context.
     */
    public static DBOrder getIns(Context context) {
        if (ins == null) {
            ins = new DBOrder(context);
        }

        return ins;
    }

    protected DBOrder(Context context) {
        super(context);

        // This select list fixes the column order of the cursor that setDetail receives, so the
        // two must stay in step.
        String sqlCommonPart = "select total,remark,title,org_buy,freight,fee_pack,fee_sub,uid,cour_id,cour_fee" +
                ",cour_worker_id,cour_worker_name,cour_worker_tel";
        String sqlGetOrderEnd = " from order_info where id = ? and type = ?";

        StringBuilder sbSql = new StringBuilder(sqlCommonPart);


        sbSql.append(sqlGetOrderEnd);
        sqlGetOrderShop = sbSql.toString();
        sbSql.delete(sqlCommonPart.length(), sbSql.length());
    }

    public void getOrderDetail(OrderBean bean) {
        Cursor mCursor = dbm.rawQuery(sqlGetOrderShop, getOrderArgs(bean));
        // Only the first matching row is read; with no row the bean is left unchanged.
        if (mCursor.moveToNext()) {
            bean.setDetail(mCursor);
        }
        mCursor.close();
    }

    public void insertOrUpdatePrint(OrderBean bean) {
        String sql = "select print from order_info where id = ? and type = ?";
        Cursor mCursor = dbm.rawQuery(sql, getOrderArgs(bean));
        ContentValues values = new ContentValues();
        // An existing row has its count raised by one, so 2 becomes 3. A missing row is created
        // holding only id, type and print = 1, so a later insertOrUpdate finds it and updates
        // rather than inserts.
        if (mCursor.moveToNext()) {
            values.put("print", mCursor.getInt(0) + 1);
            dbm.update("order_info", values, "id=? and type = ?", getOrderArgs(bean));
        } else {
            values.put("print", 1);
            insert(bean, values);
        }
        mCursor.close();
    }


    public void sycnToRemote(long id) {
        ContentValues values = new ContentValues();
        values.put("sync_remote", true);
        values.put("time", System.currentTimeMillis());
        dbm.update("order_info", values, "id=?", new String[]{"" + id});
    }

    public void batchSycnToRemote(long[] ids) {
        // The values are built once, so every id in the batch gets the same timestamp.
        ContentValues values = new ContentValues();
        values.put("sync_remote", true);
        values.put("time", System.currentTimeMillis());
        for (long id : ids) {
            dbm.update("order_info", values, "id=?", new String[]{"" + id});
        }
    }

    public void insertOrUpdate(OrderBean bean) {
        // Existence is keyed on both id and type, so the same id with another type becomes a
        // separate row.
        if (isExist(bean)) {
            updateDetail(bean);
        } else {
            insertDetail(bean);
        }
    }

    private void insertDetail(OrderBean bean) {
        Log.i("DBOrder", "insertDetail");
        ContentValues values = getValuesOfDetail(bean);
        insert(bean, values);
    }

    private void insert(OrderBean bean, ContentValues values) {
        values.put("id", bean.getId());
        values.put("type", bean.getType());
        dbm.insert("order_info", null, values);
    }

    private void updateDetail(OrderBean bean) {
        ContentValues values = getValuesOfDetail(bean);
        dbm.update("order_info", values, "id=? and type=?", getOrderArgs(bean));
    }

    private ContentValues getValuesOfDetail(OrderBean bean) {
        // Courier columns are put only when their ids are positive, so an update leaves stored
        // courier data in place when the bean carries none.
        ContentValues values = getCourInfo(bean);

        values.put("type", bean.getType());
        values.put("uid", bean.getUid());
        values.put("org_buy", bean.getOrgBuy());
        values.put("total", bean.getTotal());
        values.put("remark", bean.getRemark());
        values.put("title", bean.getTitle());
        values.put("freight", bean.getFreight());
        values.put("fee_pack", bean.getFeePack());
        values.put("fee_sub", bean.getFeeSub());
        values.put("sname", bean.getsName());
        values.put("stel", bean.getsTel());

        return values;
    }

    private ContentValues getCourInfo(OrderBean bean) {
        ContentValues values = new ContentValues();
        if (bean.getCourId() > 0L) {
            values.put("cour_id", bean.getCourId());
            values.put("cour_fee", bean.getCourFee());
        }
        if (bean.getCourWorkerId() > 0L) {
            values.put("cour_worker_id", bean.getCourWorkerId());
            values.put("cour_worker_name", bean.getCourWorkerName());
            values.put("cour_worker_tel", bean.getCourWorkerTel());
        }

        return values;
    }


    private boolean isExist(OrderBean bean) {
        return isExist("select order_id from order_info where id = ? and type = ?", new String[]{bean.getId().toString(), Integer.toString(bean.getType())});
    }

    private boolean isExist(String sql, String[] selectionArgs) {
        Cursor mCursor = dbm.rawQuery(sql, selectionArgs);
        // Only the row count matters; the selected column is not read.
        boolean exist = mCursor.getCount() > 0;
        mCursor.close();
        return exist;
    }

    private String[] getOrderArgs(OrderBean bean) {
        return new String[]{bean.getId().toString(), Integer.toString(bean.getType())};
    }
}
