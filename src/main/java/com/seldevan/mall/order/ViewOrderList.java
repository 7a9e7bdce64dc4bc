/*
 * Shows one mall's orders in a pull-to-refresh list, loading them from the server by status and by
 * mall id or mcids. Each loaded order is linked to its shop from the mall; an unknown shop is
 * fetched once per shop id while later orders for it wait in a static map shared by all instances.
 * Team orders also get an address that begins with the team name, fetched the same way per team
 * id. Each reply fills in the waiting orders and redraws every registered adapter, so lists in
 * other open screens update too.
 */
package com.seldevan.mall.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.shop.DBShop;
import com.seldevan.mall.shop.ShopBean;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.duohuo.dhroid.view.PullToRefreshBase;
import net.duohuo.dhroid.view.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ViewOrderList extends PullToRefreshListView implements PullToRefreshBase.OnRefreshListener {
	private final Context _context;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place so the adapter keeps the
	 * same reference.
	 */
	private final List<OrderBean> _listOrder = new ArrayList<OrderBean>();
	private final AdapterOrder _adapterOrder;
	/**
	 * A key present here means a request for it is on its way. The key is removed by its response,
	 * so after a failed one, the next order for that key sends a new request.
	 */
	private final static Map<Long, List<OrderBean>> _mapNoPartner = new HashMap<Long, List<OrderBean>>();
	/**
	 * Adapters are added but never removed here; every response notifies all of them. The sets hold
	 * them weakly, so a closed list's adapter and its context can go.
	 */
	private final static Set<AdapterOrder> _setAdapterNoPartner = Collections.newSetFromMap(new WeakHashMap<AdapterOrder, Boolean>());
	/**
	 * Keyed by team id, following the same in-flight rule as _mapNoPartner; _setAdapterNoTeam
	 * holds adapters weakly like _setAdapterNoPartner.
	 */
	private final static Map<Long, List<OrderBean>> _mapNoTeam = new HashMap<Long, List<OrderBean>>();
	private final static Set<AdapterOrder> _setAdapterNoTeam = Collections.newSetFromMap(new WeakHashMap<AdapterOrder, Boolean>());
	private final String _url;
	private BeanMall _mall;

	/**
	 * The mode goes to the pull-to-refresh base, and rqStatus becomes the status query value; the
	 * first load passes 0, so it shows no toast.
	 */
	public ViewOrderList(Context context, int mode, BeanMall mcEntity, int rqStatus) {
		super(context, mode);
		_mall = mcEntity;
		_context = context;
		_adapterOrder = new AdapterOrder(context, _listOrder);
		getRefreshableView().setAdapter(_adapterOrder);
		getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen reads the order set through this static setter, so it must be
				// set before the activity starts.
				ActOrderDetail.setOrder(_listOrder.get(position));
				_context.startActivity(new Intent(_context, ActOrderDetail.class));
			}
		});
		// For example, status 2 with null mcids and id 7 gives
		// "order/getOrdersMall?status=2&id=7".
		StringBuilder sbUrl = new StringBuilder("order/getOrdersMall").append("?status=").append(rqStatus).append("&");
		if (mcEntity.getMcids() == null) {
			sbUrl.append("id=").append(mcEntity.getId());
		} else {
			sbUrl.append("mcids=").append(mcEntity.getMcids());
		}
		_url = sbUrl.toString();
		setOnRefreshListener(this);
		rqGetOrderList(0);
	}

	/**
	 * Starts at construction time, so a pull within 10 seconds of opening the list is refused as
	 * well.
	 */
	private long _timeRefresh = System.currentTimeMillis();

	@Override
	public void onRefresh(int pullDirection) {
		// Only direction 1 reloads; any other value returns without calling onRefreshComplete.
		if (pullDirection == 1) {
			// Pulls less than 10000 ms apart are refused with a toast, and the timestamp is not
			// moved; a pull at 4 s is refused, one at 11 s reloads.
			if (System.currentTimeMillis() - _timeRefresh < 10000l) {
				toast(R.string.t_refresh_frequently);
				onRefreshComplete();
				return;
			}
			_timeRefresh = System.currentTimeMillis();
			rqGetOrderList(R.string.mb01_t_refresh);
		}
	}

	private void toast(int resid) {
		Toast.makeText(_context, resid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * resToast is a string resource shown after a successful load, or 0 for none.
	 */
	private void rqGetOrderList(final int resToast) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder(_url);
			}

			@Override
			public void response(JSONObject jo) {
				// On failure the list is left as is and the refresh is completed.
				if (!NetBbg.isSuc(jo)) {
					onRefreshComplete();
					return;
				}
				JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
				int len = ja.length();
				List<OrderBean> newList = new ArrayList<OrderBean>();
				JSONObject joItem;
				OrderBean newBean;
				ShopBean shopBean;
				boolean isTeam;
				for (int i = 0; i < len; i++) {
					joItem = BbgJSONUtil.getJSONObjectAt(ja, i);
					newBean = new OrderBean(joItem);
					// The returned shop is null when it must still be fetched, and setTeam then
					// queues the team lookup.
					shopBean = setPartner(newBean);
					isTeam = newBean.isTeam();
					if (isTeam) {
						// Team orders carry "addr" as an array of team id and optional address
						// text; all other orders carry a plain string.
						setTeam(newBean, BbgJSONUtil.getJSONArray(joItem, "addr"), shopBean);
					} else {
						newBean.setAddr(BbgJSONUtil.getString(joItem, "addr"));
					}
					newList.add(newBean);
				}
				// A reload replaces the list only once its reply is in.
				_listOrder.clear();
				_listOrder.addAll(newList);
				_adapterOrder.notifyDataSetChanged();
				onRefreshComplete();
				if (resToast > 0) {
					toast(resToast);
				}
			}
		});
	}

	/**
	 * Uses the mall's cached shop when there is one. Otherwise the order waits in _mapNoPartner,
	 * and only the first order for a shop id sends rqGetPartner.
	 */
	private ShopBean setPartner(OrderBean newBean) {
		ShopBean shopBean = _mall.getShop(newBean.getSid());
		if (shopBean != null) {
			newBean.setShop(shopBean);
		} else {
			List<OrderBean> listNoRelate = _mapNoPartner.get(newBean.getSid());
			if (listNoRelate == null) {
				listNoRelate = new ArrayList<OrderBean>();
				_mapNoPartner.put(newBean.getSid(), listNoRelate);
				rqGetPartner(newBean.getSid());
			}
			// Adding on every order is harmless because the set keeps one entry per adapter.
			_setAdapterNoPartner.add(_adapterOrder);
			listNoRelate.add(newBean);
		}
		return shopBean;
	}

	/**
	 * Sets the address to the team name followed by the optional text in element 1. For example,
	 * name "A" and [5, "101"] give "A101". An unknown name leaves just "101" for rqGetTeam to
	 * prefix. A JSONException is printed and leaves the address unset.
	 */
	private void setTeam(OrderBean newBean, JSONArray ja, ShopBean shopBean) {
		try {
			Long teamId = ja.getLong(0);
			StringBuilder sbAddr = new StringBuilder();
			if (shopBean == null || shopBean.getTeamName(teamId) == null) {
				List<OrderBean> listNoRelate = _mapNoTeam.get(teamId);
				if (listNoRelate == null) {
					listNoRelate = new ArrayList<OrderBean>();
					_mapNoTeam.put(teamId, listNoRelate);
					rqGetTeam(teamId, newBean.getSid());
				}
				listNoRelate.add(newBean);
				_setAdapterNoTeam.add(_adapterOrder);
			} else {
				sbAddr.append(shopBean.getTeamName(teamId));
			}
			// A JSON null turns into the string "null", which is why that text and empty strings
			// are skipped.
			if (ja.get(1) != null) {
				String addr = ja.get(1).toString();
				if (addr.length() > 0 && !addr.equals("null"))
					sbAddr.append(ja.get(1));
			}
			newBean.setAddr(sbAddr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 扫码得到订单
	 * 
	 * @param orderId
	 */
	void rqGetOrderItem(final Long orderId, final int tid) {
		// Fetches one order by id and type and puts it at the top unless an order with the same id
		// is already listed; only its shop is resolved here, not its team name.
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("order/get_order_item_mall").append("?id=").append(orderId).append("&type=")
						.append(tid);
			}

			@Override
			public void response(JSONObject jo) {

				if (NetBbg.isSuc(jo)) {
					OrderBean newBean = new OrderBean(BbgJSONUtil.getJSONObject(jo, "data"));

					if (isNotExist(newBean.getId())) {

						_listOrder.add(0, newBean);
						setPartner(newBean);
						_adapterOrder.notifyDataSetChanged();

					}
				}
			}

			// Checks the whole list by order id, so a repeated scan does not add a duplicate row.
			private boolean isNotExist(long id) {
				for (OrderBean order : _listOrder) {
					if (order.getId() == id) {
						return false;
					}
				}

				return true;
			}

		});
	}

	/**
	 * On success the shop is saved to DBShop, with its teams when it is a team shop, and every
	 * waiting order gets it. On failure the key is dropped so a later order retries, but the
	 * orders already waiting keep no shop.
	 */
	private void rqGetPartner(final Long sid) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("shop/getBaseInfo").append("?sid=").append(sid);
			}

			@Override
			public void response(JSONObject jo) {
				if (!NetBbg.isSuc(jo)) {
					_mapNoPartner.remove(sid);
					return;
				}
				ShopBean shopBean = new ShopBean(BbgJSONUtil.getJSONObject(jo, "data"), sid);
				DBShop dbShop = DBShop.getIns(_context);
				dbShop.insert(shopBean);
				if (shopBean.isTeam()) {
					dbShop.initTeam(shopBean);
				}
				// The key was stored before this request was sent, so the list is present;
				// removing it lets a later miss for this shop start a new request.
				List<OrderBean> listNoRelate = _mapNoPartner.remove(sid);
				for (OrderBean ob : listNoRelate) {
					ob.setShop(shopBean);
				}
				notifySetAdapter(_setAdapterNoPartner);
			}
		});
	}

	/**
	 * Redraws every adapter still alive in the set, not only those whose orders changed.
	 */
	private void notifySetAdapter(Set<AdapterOrder> setAdapter) {
		Iterator<AdapterOrder> ite = setAdapter.iterator();
		while (ite.hasNext()) {
			ite.next().notifyDataSetChanged();
		}
	}

	/**
	 * sid is passed so the team name can be stored in DBShop under its shop.
	 */
	private void rqGetTeam(final Long teamId, final Long sid) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("mer/getTeam").append("?id=").append(teamId);
			}

			@Override
			public void response(JSONObject jo) {
				if (!NetBbg.isSuc(jo)) {
					_mapNoTeam.remove(teamId);
					return;
				}
				String teamName = BbgJSONUtil.getString(BbgJSONUtil.getJSONObject(jo, "data"), "name");
				DBShop.getIns(_context).insertTeam(sid, teamId, teamName);
				List<OrderBean> listNoTeam = _mapNoTeam.remove(teamId);
				int len = listNoTeam.size();
				OrderBean termOrder;
				for (int i = 0; i < len; i++) {
					termOrder = listNoTeam.get(i);
					// Puts the team name in front of any text setTeam already set, so "A" and
					// "101" give "A101", the same result as the cached-name path.
					if (termOrder.getAddr() == null) {
						termOrder.setAddr(teamName);
					} else {
						termOrder.setAddr(new StringBuilder(teamName).append(termOrder.getAddr()).toString());
					}
				}
				notifySetTeamAdapter(_setAdapterNoTeam);
			}
		});
	}

	/**
	 * Works the same way as notifySetAdapter, for the adapters waiting on team names.
	 */
	private void notifySetTeamAdapter(Set<AdapterOrder> setAdapter) {
		Iterator<AdapterOrder> ite = setAdapter.iterator();
		while (ite.hasNext()) {
			ite.next().notifyDataSetChanged();
		}
	}
}
