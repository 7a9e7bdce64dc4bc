/*
 * Shows new or shop-accepted orders in a pull-to-refresh list, using one shared instance per
 * status. bindView attaches the adapter, item clicks and this object as the refresh listener, and
 * then starts the first load. Pulls are throttled to one per 10 seconds. Every reply ends the
 * refresh animation, and a successful one replaces the order list through parseRs.
 */
package com.seldevan.mall.order;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.seldevan.common.util.NetBbg;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.view.PullToRefreshBase;
import net.duohuo.dhroid.view.PullToRefreshListView;

import org.json.JSONObject;

final class LogicNewAndHandled extends LogicBase implements PullToRefreshBase.OnRefreshListener {
	private static LogicNewAndHandled _insNew;
	/**
	 * Later calls keep the same list and adapter and only replace the context.
	 */
	static LogicNewAndHandled getInsNew(Context mContext) {
		if (_insNew == null)
			_insNew = new LogicNewAndHandled(mContext, OrderStatusNew.ORDER_STATUS_NEW);
		else
			_insNew._context = mContext;
		return _insNew;
	}

	private static LogicNewAndHandled _insHandled;
	static LogicNewAndHandled getInsHandled(Context mContext) {
		if (_insHandled == null)
			_insHandled = new LogicNewAndHandled(mContext, OrderStatusNew.ORDER_STATUS_SHOP_ACCEPT);
		else
			_insHandled._context = mContext;
		return _insHandled;
	}

	private final List<OrderBean> _listOrder = new ArrayList<>();
	private final AdapterOrder _adapterOrder;
	private LogicNewAndHandled(Context context, byte rqStatus) {
		super(context, rqStatus);
		_adapterOrder = new AdapterOrder(context, _listOrder);
	}
	private long _timeRefresh=System.currentTimeMillis();
	
	private PullToRefreshListView _prlv;
	/**
	 * The reply to the first request reads _prlv, which is assigned only at the end of this
	 * method.
	 */
	void bindView(PullToRefreshListView prlv) {
		prlv.getRefreshableView().setAdapter(_adapterOrder);
		prlv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActOrderDetail.setOrder(_listOrder.get(position));
				_context.startActivity(new Intent(_context, ActOrderDetail.class));
			}
		});

		prlv.setOnRefreshListener(this);
		rqGetOrderList(0);
		_prlv=prlv;
	}

	@Override
	public void onRefresh(int pullDirection) {
		// A refused pull must still end the animation, or the list would stay in its refreshing
		// state.
		if(System.currentTimeMillis()-_timeRefresh<10000){
			Toast.makeText(_context, R.string.t_refresh_frequently, Toast.LENGTH_SHORT).show();
			_prlv.onRefreshComplete();
		}
		else{
			// Emptying the list before the request hides stale orders while the reload runs.
			_listOrder.clear();
			_adapterOrder.notifyDataSetChanged();
			_timeRefresh=System.currentTimeMillis();
			rqGetOrderList(R.string.mb01_t_refresh);
		}
	}
	private void toast(int resid) {
		Toast.makeText(_context, resid, Toast.LENGTH_SHORT).show();
	}
	private void rqGetOrderList(final int resToast) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				// Called before the success check, so a failed request also stops the animation.
				_prlv.onRefreshComplete();
				if (NetBbg.isSuc(jo)) {
					// Clearing only after success means a failed reply leaves whatever the list
					// held.
					_listOrder.clear();
					// Only the orders are taken from the reply, and the total passed to set is
					// ignored here.
					parseRs(jo, new ISetRsOrderAndTotal() {
						@Override
						public void set(List<OrderBean> data, int total) {
							_listOrder.addAll(data);
						}
					});
					_adapterOrder.notifyDataSetChanged();
					// The initial load passes 0, so only a pull-triggered refresh shows a toast.
					if(resToast>0)
						toast(resToast);
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder(getUrlPre());
			}
		});
	}

	@Override
	BaseAdapter getAdapter() {
		return _adapterOrder;
	}
}
