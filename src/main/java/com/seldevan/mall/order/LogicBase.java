/*
 * Shared base for the order list logic. It builds the order request path for one status, parses a
 * server reply into OrderBeans and their total, and fills in each order's shop and team name. When
 * a shop or team is not known locally, the order waits in a static map keyed by shop or team id,
 * and one network lookup goes out per key. The reply fills every waiting order, saves the data
 * through DBShop and refreshes the registered adapters. Subclasses supply the adapter to refresh
 * through getAdapter.
 */
package com.seldevan.mall.order;

import android.content.Context;
import android.widget.BaseAdapter;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MainDOBase;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.shop.DBShop;
import com.seldevan.mall.shop.ShopBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class LogicBase {
	private BeanMall _mall;
	private String _urlPre;
	Context _context;

	/**
	 * Static, so waiting orders and adapters are shared by all lists. A key is removed when its
	 * lookup answers, and while it is present no new request goes out for it. Adapters are held
	 * weakly, so a list that is gone can be let go.
	 */
	private static final Map<Long, List<OrderBean>> _mapNoPartner = new HashMap<>();
	private static final Set<BaseAdapter> _setAdapterNoPartner = Collections.newSetFromMap(new WeakHashMap<BaseAdapter, Boolean>());
	private static final Map<Long, List<OrderBean>> _mapNoTeam = new HashMap<>();
	private static final Set<BaseAdapter> _setAdapterNoTeam = Collections.newSetFromMap(new WeakHashMap<BaseAdapter, Boolean>());
	private DBShop _dbShop;
	
	public interface ISetRsOrderAndTotal {
		void set(List<OrderBean> data, int total);
	}

	abstract BaseAdapter getAdapter();

	/**
	 * The status is kept by the login watcher, so the path is rebuilt after each login with the
	 * mall's id or mcids at that time.
	 */
	LogicBase(Context context, final byte rqStatus) {
		_context = context;
		_mall = BeanMall.getIns();
		_mall.addLoginWatcher(new MainDOBase.LoginWatcher() {
			@Override
			public void login() {
				_urlPre = initUrl(rqStatus).toString();
			}
		});
		
		_urlPre = initUrl(rqStatus).toString();
		_dbShop = DBShop.getIns(context);
	}
	
	protected StringBuilder initUrl(byte rqStatus) {
		BeanMall mall = BeanMall.getIns();
		StringBuilder sbUrl = new StringBuilder("order/getOrdersMall").append("?status=").append(rqStatus).append("&");
		// With mcids present the request filters by them, otherwise by the mall id; status 2 and
		// id 7 give order/getOrdersMall?status=2&id=7.
		if (mall.getMcids() == null) {
			sbUrl.append("id=").append(mall.getId());
		} else {
			sbUrl.append("mcids=").append(mall.getMcids());
		}
		
		return sbUrl;
	}

	// Keeps the list ordered by descending order id.
	protected void addToList(List<OrderBean> data, OrderBean order) {
		// Insertion goes before the first element with a smaller id. With ids 9, 5, 2, an order
		// with id 6 lands at index 1, giving 9, 6, 5, 2. An equal id goes after its match, and if
		// no id is smaller the order goes at the end.
		if (!data.isEmpty()) {
			long id = order.getId();
			int i = 0;
			for (OrderBean e : data) {
				if (e.getId() < id) {
					data.add(i, order);
					return;
				}

				i++;
			}

			data.add(order);
		} else {
			data.add(order);
		}
	}
	
	String getUrlPre() {
		return _urlPre;
	}
	
	void parseRs(JSONObject jo, ISetRsOrderAndTotal callback) {
		JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
		int len = ja.length();
		List<OrderBean> data = new ArrayList<>(len);
		OrderBean order;
		// total sums getTotal over all parsed orders, so the callback gets the page list and its
		// total together.
		int total = 0;
		for (int i = 0; i < len; i++) {
			JSONObject info = BbgJSONUtil.getJSONObjectAt(ja, i);
			order = new OrderBean(info);
			// setPartner returns null while the shop is still being fetched, which also sends team
			// orders down the waiting path in setTeam.
			ShopBean shop = setPartner(order);
			if (order.isTeam()) {
				setTeam(order, BbgJSONUtil.getJSONArray(info, "addr"), shop);
			} else {
				order.setAddr(BbgJSONUtil.getString(info, "addr"));
			}

			data.add(order);
			total += order.getTotal();
		}

		callback.set(data, total);
	}
	
	private ShopBean setPartner(OrderBean order) {
		ShopBean shop = _mall.getShop(order.getSid());
		if (shop != null) {
			order.setShop(shop);
		} else {
			List<OrderBean> list = _mapNoPartner.get(order.getSid());
			if (list == null) {
				list = new ArrayList<>();
				_mapNoPartner.put(order.getSid(), list);
				rqGetPartner(order.getSid());
			}

			// The adapter is registered on every miss, not just the first, so each list holding a
			// waiting order is refreshed.
			_setAdapterNoPartner.add(getAdapter());
			list.add(order);
		}

		return shop;
	}

	private void setTeam(OrderBean order, JSONArray arrayAddr, ShopBean shop) {
		try {
			// Index 0 of addr holds the team id and index 1 the address detail, which is appended
			// right after the team name with no separator.
			Long teamId = arrayAddr.getLong(0);
			StringBuilder sbAddr = new StringBuilder();
			if (shop != null && shop.getTeamName(teamId) != null) {
				sbAddr.append(shop.getTeamName(teamId));
			} else {
				List<OrderBean> list = _mapNoTeam.get(teamId);
				if (list == null) {
					list = new ArrayList<>();
					_mapNoTeam.put(teamId, list);
					rqGetTeam(teamId, order.getSid());
				}

				list.add(order);
				_setAdapterNoTeam.add(getAdapter());
			}


			if (arrayAddr.get(1) != null) {
				String addr = arrayAddr.get(1).toString();
				// The literal text null is skipped, as is an empty string.
				if (addr.length() > 0 && !addr.equals("null")) {
					sbAddr.append(arrayAddr.get(1));
				}
			}


			order.setAddr(sbAddr.toString());
		} catch (JSONException e) {
			 e.printStackTrace();
		}
	}

	private void rqGetPartner(final Long sid) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					ShopBean shop = new ShopBean(BbgJSONUtil.getJSONObject(jo, "data"), sid);
					DBShop dbShop = _dbShop;
					dbShop.insert(shop);
					if (shop.isTeam()) {
						dbShop.initTeam(shop);
					}
					
					// Every order waiting under this sid gets the shop, then every registered
					// adapter is refreshed.
					List<OrderBean> list = _mapNoPartner.remove(sid);
					for (OrderBean order : list) {
						order.setShop(shop);
					}

					notifySetAdapter(_setAdapterNoPartner);
				} else {
					// On failure the key is dropped, so a later parse can request this shop again.
					_mapNoPartner.remove(sid);
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("shop/getBaseInfo").append("?sid=").append(sid);
			}
		});
	}

	private void notifySetAdapter(Set<BaseAdapter> setAdapter) {
		for (Iterator<BaseAdapter> ite = setAdapter.iterator(); ite.hasNext();) {
			ite.next().notifyDataSetChanged();
		}
	}

	private void rqGetTeam(final Long teamId, final Long sid) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONObject data = BbgJSONUtil.getJSONObject(jo, "data");
					String team = BbgJSONUtil.getString(data, "name");
					_dbShop.insertTeam(sid, teamId, team);
					List<OrderBean> list = _mapNoTeam.remove(teamId);
					for (int i = 0, len = list.size(); i < len; i++) {
						OrderBean order = list.get(i);
						
						if(order.getAddr() == null){
							order.setAddr(team);
						} else{
							// The team name goes in front of the address set earlier in setTeam,
							// so team T and address D give TD.
							order.setAddr(new StringBuilder(team).append(order.getAddr()).toString());
						}
					}

					notifySetTeamAdapter(_setAdapterNoTeam);
				} else {
					_mapNoTeam.remove(teamId);
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("mer/getTeam").append("?id=").append(teamId);
			}
		});
	}
	
	private void notifySetTeamAdapter(Set<BaseAdapter> setAdapter) {
		for (BaseAdapter adapter : setAdapter) {
			adapter.notifyDataSetChanged();
		}
	}
}
