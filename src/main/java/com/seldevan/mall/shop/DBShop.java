/*
 * Persists shops and their teams in the local "shop" and "team" tables and mirrors shop inserts
 * and updates into the BeanMall singleton. One DBShop instance is created lazily by getIns. Shops
 * are keyed by sid and tagged with the current mall id when inserted; getMapShop reads them back
 * for one mall and fills in the team names of team shops from the team table. The batch methods
 * look each id up first and then choose between update and insert.
 */
package com.seldevan.mall.shop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.seldevan.common.util.DBBase;
import com.seldevan.mall.app.BeanMall;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DBShop extends DBBase {
	private static DBShop _dbShop;
	private final String table = "shop";
	private BeanMall mMall;

	protected DBShop(Context context) {
		super(context);
		mMall = BeanMall.getIns();
	}

	/**
	 * The Context passed on the first call is the one kept; later arguments are ignored.
	 */
	public static DBShop getIns(Context _context) {
		if (null == _dbShop)
			_dbShop = new DBShop(_context);
		return _dbShop;
	}

	/**
	 * mid comes from the current BeanMall, so the row belongs to whichever mall is loaded at
	 * insert time.
	 */
	public void insert(ShopBean shop) {
		ContentValues values = getValues(shop);
		values.put("mid", mMall.getId());
		values.put("sid", shop.getId());
		dbm.insert(table, null, values);
		mMall.addShop(shop);
	}

	private ContentValues getValues(ShopBean shop) {
		ContentValues values = new ContentValues();
		values.put("name", shop.getName());
		values.put("addr", shop.getAddr());
		values.put("tel", shop.getTel());
		values.put("type", shop.getType());
		values.put("mode", shop.getMode());
		values.put("cour_mode", shop.getCourMode());
		return values;
	}

	private void update(ShopBean shop) {
		ContentValues values = getValues(shop);
		dbm.update(table, values, "sid=?",
				new String[] { Long.toString(shop.getId()) });
	}

	/**
	 * For each shop a lookup by sid decides the path: an existing row is updated and the shop
	 * re-added to BeanMall, otherwise insert stores the row with its mid and adds it. The update
	 * path leaves mid unchanged because getValues does not include it.
	 */
	public void batchInsertOrUpdate(List<ShopBean> listShop) {
		Cursor mCur;
		String[] args = new String[1];
		for (ShopBean shop : listShop) {
			args[0] = Long.toString(shop.getId());
			mCur = dbm.rawQuery("select sid from shop where sid = ?", args);
			if (mCur.moveToNext()) {
				update(shop);
				mMall.addShop(shop);
			} else {
				insert(shop);
			}
			mCur.close();
		}
	}

	public Map<Long, ShopBean> getMapShop(Long mid) {
		Cursor mCursor = dbm
				.rawQuery(
						"select sid, name, tel, addr, cour_mode from shop where mid = ?",
						new String[] { mid.toString() });
		Map<Long, ShopBean> map = new HashMap<>(mCursor.getCount());
		ShopBean shop;
		while (mCursor.moveToNext()) {
			shop = new ShopBean(mCursor);
			// Column 0 of the query is sid, so the map is keyed by shop id.
			map.put(mCursor.getLong(0), shop);
			if (shop.isTeam()) {
				initTeam(shop);
			}
		}
		mCursor.close();
		return map;
	}

	public void initTeam(ShopBean shop) {
		Cursor mCursorTeam = dbm
				.rawQuery(
						"select team_id, name from team where sid = ?",
						new String[] { Long.toString(shop.getId()) });
		while (mCursorTeam.moveToNext()) {
			shop.addTeam(mCursorTeam.getLong(0), mCursorTeam.getString(1));
		}
		mCursorTeam.close();
	}

	public void insertTeam(Long sid, Long teamId, String teamName) {
		ContentValues values = getValuesTeam(teamName);
		values.put("sid", sid);
		values.put("team_id", teamId);
		dbm.insert("team", null, values);
		ShopBean shop = mMall.getShop(sid);
		if (null != shop) {
			shop.addTeam(teamId, teamName);
		}
	}

	private ContentValues getValuesTeam(String teamName) {
		ContentValues values = new ContentValues();
		values.put("name", teamName);
		return values;
	}

	private void updateTeam(String[] args, String teamName) {
		ContentValues values = getValuesTeam(teamName);
		dbm.update("team", values, "team_id = ?", args);
	}

	void batchInsertOrUpdateTeam(ShopBean shop) {
		Map<Long, String> mapTeam = shop.getMapTeam();
		if (null != mapTeam) {
			Cursor mCur;
			String nameNew;
			String[] args = new String[1];
			for (Long teamId : mapTeam.keySet()) {
				args[0] = teamId.toString();
				nameNew = mapTeam.get(teamId);
				mCur = dbm.rawQuery(
						"select name from team where team_id = ?", args);
				// An existing team row is rewritten only when the stored name differs; new teams
				// go through insertTeam, which also adds them to the shop held by BeanMall if one
				// is found.
				if (mCur.moveToNext()) {// 已存在
					if (!nameNew.equals(mCur.getString(0))) {
						updateTeam(args, nameNew);
					}
				} else {
					insertTeam(shop.getId(), teamId, nameNew);
				}
				mCur.close();
			}
		}
	}
}
