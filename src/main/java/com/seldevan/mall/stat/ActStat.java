/*
 * Shows a mall's order statistics per shop and in total for a chosen time range. On creation it
 * loads the mall's shop categories, then each category's shops, one request after another. That
 * load fills _listShopRs and sorts caterer shop ids into four order-type lists, which trimSids
 * packs into _types and _paramsSids. Each query from the WdQuery widget sends those ids and the
 * time range to order/statMall, writes the returned counts and money into the per-shop items and
 * the header totals, and refreshes the list. A query expects the load to have reached trimSids,
 * since only that method sets _types and _paramsSids.
 */
package com.seldevan.mall.stat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.constants.ShopMode;
import com.seldevan.mall.order.OrderTypeNew;
import com.seldevan.mall.shop.BeanShopCata;
import com.seldevan.mall.shop.DBShop;
import com.seldevan.mall.shop.ShopBean;
import com.seldevan.mall.shop.ShopType;
import com.seldevan.mall.widget.WdQuery;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActStat extends BaseAct {
	@InjectView(id = R.id.sa_wq)
	private WdQuery _wq;
	@InjectView(id = R.id.sa_lv)
	private ListView _lvStat;
	@InjectView(id = R.id.sa_v_rs)
	private View vRs;
	@InjectView(id = R.id.sa_cb_no_cour)
	private CheckBox cbNoCour;
	@InjectView(id = R.id.si_tv_shop)
	private TextView tvAll;
	@InjectView(id = R.id.sa_tv_num_all)
	private TextView tvNumAll;
	@InjectView(id = R.id.sa_tv_money_all)
	private TextView tvMoneyAll;
	@InjectView(id = R.id.sa_tv_num_inshop)
	private TextView tvNumInshop;
	@InjectView(id = R.id.sa_tv_money_inshop)
	private TextView tvMoneyInshop;
	@InjectView(id = R.id.sa_tv_num_taken)
	private TextView tvNumTaken;
	@InjectView(id = R.id.sa_tv_money_taken)
	private TextView tvMoneyTaken;
	@InjectView(id = R.id.sa_tv_num_cour)
	private TextView tvNumCour;
	@InjectView(id = R.id.sa_tv_money_cour)
	private TextView tvMoneyCour;
	@InjectView(id = R.id.si_wsnm_all)
	private WgStatNumMoney _wsnmAll;
	@InjectView(id = R.id.si_wsnm_inshop)
	private WgStatNumMoney _wsnmInshop;
	@InjectView(id = R.id.si_wsnm_taken)
	private WgStatNumMoney _wsnmTaken;
	@InjectView(id = R.id.si_wsnm_cour)
	private WgStatNumMoney _wsnmCour;

	private AdapterStat _adapterStat;
	private List<BeanItemStat> _listShopRs = new ArrayList<BeanItemStat>();
	private BeanMall mMall = BeanMall.getIns();
	/**
	 * Category ids the mall is limited to when its mcids lists more than one. It stays null
	 * otherwise, and getShopCategory then keeps every category.
	 */
	private long[] _cids;
	/**
	 * Drives the category chain: a message's what is the index of the next category to load from
	 * mMall's category list.
	 */
	private Handler _handlerGetShopList;
	/**
	 * Comma-terminated shop id lists, one per order type, filled in getShopList. For example,
	 * "5,7," after shops 5 and 7.
	 */
	private StringBuilder sidsCour = new StringBuilder(), sidsInshop = new StringBuilder(), sidsTaken = new StringBuilder(),
			sidsCourLessor = new StringBuilder();
	/**
	 * Order type of each block in _paramsSids, in the same order. rqStat reads the i-th array of
	 * the response as belonging to _types[i].
	 */
	private byte[] _types;
	/**
	 * Value of the types request parameter, built by trimSids.
	 */
	private String _paramsSids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stat_act);

		_wq.setOnQueryListener(new WdQuery.OnQueryListener() {
			@Override
			public void query() {
				rqStat();
			}
		});
		_wq.initTimeBeginAsToday();

		_adapterStat = new AdapterStat(this, _listShopRs);
		_lvStat.setAdapter(_adapterStat);

		tvAll.setText(R.string.ss_total);
		tvAll.setTextColor(getResources().getColor(R.color.app_style));

		// Starts the shop load. The statistics list stays empty until that load finishes.
		initShopInfo();
	}

	private void rqStat() {
		final DialogProgressBbg dialogProgress = new DialogProgressBbg(this, R.string.stat_dm);
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public StringBuilder urlPathAndData() {
				// typeTotal is 1 when the no-courier box is checked, else 0. types carries the
				// packed id lists from trimSids.
				return new StringBuilder("order/statMall").append("?timeBegin=").append(_wq.getTimeBegin()).append("&timeEnd=")
						.append(_wq.getTimeEnd()).append("&typeTotal=").append(cbNoCour.isChecked() ? 1 : 0).append("&types=")
						.append(_paramsSids);
			}

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					// Zeroes every item first, so a shop missing from this response shows 0 and
					// not the previous query's figures.
					resetShop();

					int moneyAll, numAll;
					int moneyInshopAll, numInshopAll;
					int moneyTakenAll, numTakenAll;
					int moneyCourAll, numCourAll;
					moneyAll = numAll = moneyInshopAll = numInshopAll = moneyTakenAll = numTakenAll = moneyCourAll = numCourAll = 0;

					JSONArray jaType = BbgJSONUtil.getJSONArray(jo, "data");
					JSONArray jaShops;
					JSONArray jaItem;
					BeanItemStat shop;
					int lenj;
					// data holds one array per entry of _types, in the same order. Each row of
					// such an array is [shopId, count, money].
					final int leni = _types.length;
					for (int i = 0; i < leni; i++) {
						try {
							jaShops = jaType.getJSONArray(i);
							// Taken and in-shop rows go into their own subtotals, which join the
							// overall totals once after the block. Both courier kinds write the
							// same cour fields of a shop and feed the overall totals row by row.
							// For example, a taken block [[5,2,300],[7,1,150]] gives shop 5 2/300,
							// shop 7 1/150 and taken totals 3/450.
							switch (_types[i]) {
							case OrderTypeNew.TYPE_CT_TAKEN_ON:// taken
								lenj = jaShops.length();
								for (int j = 0; j < lenj; j++) {
									jaItem = jaShops.getJSONArray(j);
									shop = getShop(jaItem.getLong(0));
									shop.setNumTaken(jaItem.getInt(1));
									shop.setMoneyTaken(jaItem.getInt(2));

									numTakenAll += shop.getNumTaken();
									moneyTakenAll += shop.getMoneyTaken();
								}

								moneyAll += moneyTakenAll;
								numAll += numTakenAll;
								break;
							case OrderTypeNew.TYPE_CT_COUR_ON:// courier
								lenj = jaShops.length();
								for (int j = 0; j < lenj; j++) {
									jaItem = jaShops.getJSONArray(j);
									shop = getShop(jaItem.getLong(0));
									shop.setNumCour(jaItem.getInt(1));
									shop.setMoneyCour(jaItem.getInt(2));

									numCourAll += shop.getNumCour();
									moneyCourAll += shop.getMoneyCour();
									numAll += shop.getNumCour();
									moneyAll += shop.getMoneyCour();
								}
								break;
							case OrderTypeNew.TYPE_CT_INSHOP_ON:// in shop
								lenj = jaShops.length();
								for (int j = 0; j < lenj; j++) {
									jaItem = jaShops.getJSONArray(j);
									shop = getShop(jaItem.getLong(0));
									shop.setNumInshop(jaItem.getInt(1));
									shop.setMoneyInshop(jaItem.getInt(2));

									numInshopAll += shop.getNumInshop();
									moneyInshopAll += shop.getMoneyInshop();
								}

								moneyAll += moneyInshopAll;
								numAll += numInshopAll;
								break;
							case OrderTypeNew.TYPE_CT_COUR_ON_LESSOR:// courier of lessor shops
								lenj = jaShops.length();
								for (int j = 0; j < lenj; j++) {
									jaItem = jaShops.getJSONArray(j);
									shop = getShop(jaItem.getLong(0));
									shop.setNumCour(jaItem.getInt(1));
									shop.setMoneyCour(jaItem.getInt(2));

									numCourAll += shop.getNumCour();
									moneyCourAll += shop.getMoneyCour();
									numAll += shop.getNumCour();
									moneyAll += shop.getMoneyCour();
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The header row shows these sums, while each list row sums its own three
					// kinds in BeanItemStat.
					_wsnmAll.setText(moneyAll, numAll);
					_wsnmInshop.setText(moneyInshopAll, numInshopAll);
					_wsnmTaken.setText(moneyTakenAll, numTakenAll);
					_wsnmCour.setText(moneyCourAll, numCourAll);

					_adapterStat.notifyDataSetChanged();
				}
				// Runs whether or not the request succeeded.
				dialogProgress.dismiss();
			}

		});
	}

	private void resetShop() {
		List<BeanItemStat> listShopRs = _listShopRs;
		final int len = listShopRs.size();
		for (int i = 0; i < len; i++) {
			listShopRs.get(i).reset();
		}
	}

	/**
	 * Linear search over the loaded shops by id. It returns null when no loaded shop has that id.
	 */
	private BeanItemStat getShop(long sid) {
		final List<BeanItemStat> listShopRs = _listShopRs;
		final int len = listShopRs.size();
		for (int i = 0; i < len; i++) {
			if (listShopRs.get(i).getShop().getId() == sid) {
				return listShopRs.get(i);
			}
		}
		return null;
	}

	/**
	 * 商城中所有的merbean
	 */
	private void initShopInfo() {
		final DialogProgressBbg dialogProgress = new DialogProgressBbg(this, R.string.stat_dm_shop);
		// mcids, when set, is a comma-separated list of category ids. One id skips the category
		// request and loads that category's shops with index -1, which getShopList takes as the
		// end of the load. Several ids are kept in _cids to filter the category list.
		if (mMall.getMcids() != null) {
			final String[] cidsTmp = mMall.getMcids().split(",");
			if (cidsTmp.length == 1) {
				getShopList(new BeanShopCata(Long.parseLong(cidsTmp[0])), -1, dialogProgress);
			} else {
				_cids = new long[cidsTmp.length];
				for (int i = 0; i < cidsTmp.length; i++) {
					_cids[i] = Long.parseLong(cidsTmp[i]);
				}

				getShopCategory(dialogProgress);// 店铺分类
			}
		} else {
			getShopCategory(dialogProgress);
		}
	}

	private void getShopCategory(final DialogProgressBbg dialogProgress) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("mall/get_shop_c").append("?mid=").append(mMall.getId());
			}

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					final JSONArray array = JSONUtil.getJSONArray(jo, "data");
					final List<BeanShopCata> listC = new ArrayList<BeanShopCata>(array.length());
					// The list is stored on the mall before it is filled, because the handler
					// reads it back from mMall.
					mMall.setListShopCata(listC);

					if (array.length() > 0) {
						// Created before the first message is sent, since both the handler chain
						// and getShopList post to _handlerGetShopList.
						initHandlerGetShopList(dialogProgress);

						if (_cids == null) {
							for (int i = 0; i < array.length(); i++) {
								listC.add(new BeanShopCata(JSONUtil.getJSONObjectAt(array, i)));// shopCata
							}
						} else {
							// Keeps only categories whose id appears in _cids, in the server's
							// order.
							for (int i = 0; i < array.length(); i++) {
								final JSONObject jsonObjectAt = BbgJSONUtil.getJSONObjectAt(array, i);
								final long cid = BbgJSONUtil.getLong(jsonObjectAt, "id", 0L);
								final int lenj = _cids.length;
								for (int j = 0; j < lenj; j++) {
									if (_cids[j] == cid) {
										listC.add(new BeanShopCata(jsonObjectAt));// shopCata
									}
								}
							}
						}

						// Index 0 starts the chain (an empty list ends it at once). Each finished
						// category posts index + 1 to the handler.
						_handlerGetShopList.sendEmptyMessage(0);
						return;
					}
				}
				// No category, or the request failed: the load ends with no shop.
				dialogProgress.dismiss();
				trimSids();
			}
		});
	}

	private void initHandlerGetShopList(final DialogProgressBbg dialogProgress) {
		_handlerGetShopList = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final List<BeanShopCata> list = mMall.getListShopCata();
				// msg.what is the category index, and running past the end closes the chain. With
				// two categories, 0 loads the first, 1 the second, and 2 finishes.
				if (list.size() > msg.what) {
					getShopList(list.get(msg.what), msg.what, dialogProgress);
				} else {
					dialogProgress.dismiss();
					trimSids();
					_adapterStat.notifyDataSetChanged();
				}
			}
		};
	}

	private void getShopList(final BeanShopCata beanC, final int index, final DialogProgressBbg dialogProgress) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("mall/get_shop_list_m").append("?mcid=").append(beanC.getId());
			}

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					final JSONArray data = JSONUtil.getJSONArray(jo, "data");
					for (int i = 0; i < data.length(); i++) {
						final ShopBean shop = new ShopBean(JSONUtil.getJSONObjectAt(data, i));
						beanC.addMer(i, shop);
						_listShopRs.add(new BeanItemStat(shop));

						final long sid = shop.getId();
						// Only caterer shops go into the id lists. Other shop types are still
						// listed, but no query asks for them, so they show zeros.
						switch (shop.getType()) {
						case ShopType.TYPE_CATER:
							// For a self-run shop, MyUtils.and checks of orderType against 8, 4
							// and 2 choose the courier, taken and in-shop lists, and a shop can
							// join more than one. Any other mode puts the shop in the lessor
							// courier list alone.
							if (shop.getMode() == ShopMode.MODE_SELF) {
								final int orderType = shop.getOrderType();
								if (MyUtils.and(orderType, 8)) {
									sidsCour.append(sid).append(",");
								}
								if (MyUtils.and(orderType, 4)) {
									sidsTaken.append(sid).append(",");
								}
								if (MyUtils.and(orderType, 2)) {
									sidsInshop.append(sid).append(",");
								}
							} else {
								sidsCourLessor.append(sid).append(",");
							}
							break;
						default:
							break;
						}
					}
					// Marks the category's shops as loaded and stores them in the local shop
					// database.
					beanC.setMerInited(true);
					DBShop.getIns(ActStat.this).batchInsertOrUpdate(beanC.getListMer());
				}

				// A failed category is skipped: the chain goes on either way.
				if (index > -1) {
					_handlerGetShopList.sendEmptyMessage(index + 1);
				} else {
					trimSids();
					_adapterStat.notifyDataSetChanged();

					dialogProgress.dismiss();
				}
			}

		});

	}

	private void trimSids() {
		// Starts with room for all four types, and unused slots are cut off below. If every list
		// is empty, the four slots stay zero and _paramsSids keeps its previous value.
		_types = new byte[4];

		// i counts filled slots. The fixed order courier, taken, in-shop, lessor courier sets both
		// _types and the block order.
		int i = -1;
		StringBuilder sbSids = new StringBuilder();
		if (sidsCour.length() > 0) {
			appendTypeAndSids(sbSids, OrderTypeNew.TYPE_CT_COUR_ON, sidsCour, _types, ++i);
		}
		if (sidsTaken.length() > 0) {
			appendTypeAndSids(sbSids, OrderTypeNew.TYPE_CT_TAKEN_ON, sidsTaken, _types, ++i);
		}
		if (sidsInshop.length() > 0) {
			appendTypeAndSids(sbSids, OrderTypeNew.TYPE_CT_INSHOP_ON, sidsInshop, _types, ++i);
		}
		if (sidsCourLessor.length() > 0) {
			appendTypeAndSids(sbSids, OrderTypeNew.TYPE_CT_COUR_ON_LESSOR, sidsCourLessor, _types, ++i);
		}

		if (sbSids.length() > 0) {
			// Drops the final "a". For example, courier "5,7," and in-shop "9," give
			// "<cour>b5,7a<inshop>b9" and _types of two entries, where <cour> and <inshop> stand
			// for the type numbers.
			_paramsSids = sbSids.substring(0, sbSids.length() - 1);
			_types = Arrays.copyOf(_types, i + 1);
		}
	}

	private void appendTypeAndSids(StringBuilder sbSids, byte type, StringBuilder typeSids, byte[] types, int i) {
		// Each block is the type number, "b", then the ids with the trailing comma turned into
		// "a". replace changes typeSids itself, so the shared builder loses its trailing comma
		// here.
		sbSids.append(type).append("b").append(typeSids.replace(typeSids.length() - 1, typeSids.length(), "a"));
		types[i] = type;
	}
}
