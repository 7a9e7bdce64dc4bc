/*
 * Saves the goods of an order into order_goods, with each item's component rows in
 * order_goods_comp, and reads them back as OrderGoodsBean arrays. batchInsert writes one goods row
 * per list entry and links its components through the row id that insert returns.
 * getOrderGoodsList queries goods by order id and type, then fetches the components of each goods
 * row.
 */
package com.seldevan.mall.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.seldevan.common.util.DBBase;
import com.seldevan.mall.bean.OrderGoodsBean;
import com.seldevan.mall.bean.OrderGoodsBean.ItemComp;

public final class DBOrderGoods extends DBBase {

	private static DBOrderGoods ins = null;

	/**
	 * Created on the first call and reused afterwards; later contexts are ignored.
	 */
	public static DBOrderGoods getIns(Context context) {
		if (ins == null) {
			ins = new DBOrderGoods(context);

		}

		return ins;
	}

	protected DBOrderGoods(Context context) {
		super(context);

	}

	public void batchInsert(OrderBean bean) {
		Long orderId = bean.getId();
		int orderType = bean.getType();

		for (OrderGoodsBean gb : bean.getGoodsList()) {
			insert(orderId, orderType, gb);
		}
	}

	private void insert(Long orderId, int orderType, OrderGoodsBean gb) {
		ContentValues values = new ContentValues();
		values.put("order_id", orderId);
		values.put("order_type", orderType);
		values.put("gid", gb.getGid());
		values.put("name", gb.getName());
		values.put("amount", gb.getAmount());
		values.put("type", gb.getType());
		values.put("price", gb.getPrice());
		values.put("unit", gb.getUnit());
		long orderGoodsId = dbm.insert("order_goods", null, values);
		// Components are stored when there are at least two, or when there is one and the first
		// reports it is not empty.
		if (gb.getCompList() != null && (gb.getCompList().length >= 2 || !gb.getCompList()[0].isEmpty())) {
			batchInsertComp(orderGoodsId, gb.getCompList());
		}
	}

	private void batchInsertComp(long orderGoodsId, ItemComp[] compList) {
		for (int i = 0; i < compList.length; i++) {
			insertComp(orderGoodsId, compList[i]);
		}
	}

	private long insertComp(long orderGoodsId, ItemComp comp) {
		ContentValues values = new ContentValues();
		values.put("order_goods_id", orderGoodsId);
		values.put("comp", comp.getComp());
		values.put("amount", comp.getAmount());
		values.put("type", comp.getType());
		values.put("price", comp.getPrice());
		return dbm.insert("order_goods_comp", null, values);
	}

	public OrderGoodsBean[] getOrderGoodsList(Long orderId, int orderType) {
		String sql = "select order_goods_id,name,amount,type,price,unit" + " from order_goods where order_id = ? and order_type = ?";
		Cursor mCursor = dbm.rawQuery(sql, new String[] { orderId.toString(), Integer.toString(orderType) });

		// Returns null rather than an empty array when the order has no goods.
		if (mCursor.getCount() > 0) {
			OrderGoodsBean[] gbs = new OrderGoodsBean[mCursor.getCount()];

			for (int i = 0; mCursor.moveToNext(); i++) {
				// Column 0 is order_goods_id, the key that links each goods row to its components.
				ItemComp[] compList = getCompList(mCursor.getLong(0));

				gbs[i] = new OrderGoodsBean(mCursor, compList);
			}

			mCursor.close();
			return gbs;
		}

		mCursor.close();
		return null;
	}

	private ItemComp[] getCompList(long orderGoodsId) {
		String sql = "select comp,amount,type,price" + " from order_goods_comp where order_goods_id = ?";
		Cursor mCursor = dbm.rawQuery(sql, new String[] { "" + orderGoodsId });

		// Null when no component row exists for this goods row.
		if (mCursor.getCount() > 0) {
			ItemComp[] comps = new ItemComp[mCursor.getCount()];

			for (int i = 0; mCursor.moveToNext(); i++) {
				// Columns comp, amount, type and price feed the constructor in the order of the
				// select.
				comps[i] = new ItemComp(mCursor.getString(0), mCursor.getInt(1), mCursor.getInt(2), mCursor.getInt(3));
			}

			mCursor.close();
			return comps;
		}

		mCursor.close();
		return null;
	}
}
