/*
 * Shows new or shop-accepted orders, using one shared instance per status that owns an order list
 * and the adapter built over it. bindView inflates the screen, wires a throttled refresh button
 * and item clicks that open the detail screen, and then starts the first load. rqGetOrderList
 * passes a successful reply to parseRs with this object. The set callback then replaces the list
 * and updates the count and total labels.
 */
package com.seldevan.mall.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class LogicNew extends LogicBase implements LogicBase.ISetRsOrderAndTotal {
	private static LogicNew _insNew;

	/**
	 * Later calls keep the same list and adapter and only replace the context.
	 */
	static LogicNew getInsNew(Context mContext) {
		if (_insNew == null)
			_insNew = new LogicNew(mContext, OrderStatusNew.ORDER_STATUS_NEW);
		else
			_insNew._context = mContext;
		return _insNew;
	}

	private static LogicNew _insHandled;

	static LogicNew getInsHandled(Context mContext) {
		if (_insHandled == null)
			_insHandled = new LogicNew(mContext, OrderStatusNew.ORDER_STATUS_SHOP_ACCEPT);
		else
			_insHandled._context = mContext;
		return _insHandled;
	}
	private TextView _tvNum,_tvTotal;
	private ListView _lvOrder;
	
	private final List<OrderBean> _listOrder = new ArrayList<>();
	private final AdapterOrder _adapterOrder;
	private LogicNew(Context context, byte rqStatus) {
		super(context, rqStatus);
		_adapterOrder = new AdapterOrder(context, _listOrder);
	}

	/**
	 * Set at construction, so a refresh tapped within 10 seconds of the instance being created is
	 * also refused. The value lasts as long as the shared instance.
	 */
	private long _timeRefresh=System.currentTimeMillis();
	View bindView(FgOrder fg) {
		View v = LayoutInflater.from(fg.getContext()).inflate(R.layout.order_v_handled, null);
		_tvNum = (TextView) v.findViewById(R.id.ovh_num);
		_tvTotal = (TextView)v.findViewById(R.id.ovh_total);
		_lvOrder = (ListView) v.findViewById(R.id.ovh_orders);
		v.findViewById(R.id.ovh_refresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: a tap 4000 ms after the last refresh only shows a toast. A tap at 12000
				// ms first empties the list, so old orders disappear before the reload.
				if(System.currentTimeMillis()-_timeRefresh<10000)
					Toast.makeText(_context, R.string.t_refresh_frequently, Toast.LENGTH_SHORT).show();
				else{
					_listOrder.clear();
					_adapterOrder.notifyDataSetChanged();
					_timeRefresh=System.currentTimeMillis();
					rqGetOrderList(R.string.mb01_t_refresh);
				}
			}
		});
		
		_lvOrder.setAdapter(_adapterOrder);
		_lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen order is handed over through a static setter before the detail screen
				// starts.
				ActOrderDetail.setOrder(_listOrder.get(position));
				_context.startActivity(new Intent(_context, ActOrderDetail.class));
			}
		});
		// Passing 0 means the initial load shows no toast on success.
		rqGetOrderList(0);
		return v;
	}
	
	private void toast(int resid) {
		Toast.makeText(_context, resid, Toast.LENGTH_SHORT).show();
	}
	void rqGetOrderList(final int resToast) {
		final DialogProgressBbg dialogLoading = new DialogProgressBbg(_context, R.string.loading);
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				// A failed reply leaves the list as it was, and the dialog is dismissed either
				// way.
				if (NetBbg.isSuc(jo)) {
					parseRs(jo, LogicNew.this);
					if(resToast>0)
						toast(resToast);
				}
				dialogLoading.dismiss();
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder(getUrlPre());
			}
		});
	}


	@Override
	public void set(List<OrderBean> orders, int total) {
		_listOrder.clear();
		_listOrder.addAll(orders);
		_adapterOrder.notifyDataSetChanged();
		// The count label shows how many orders arrived. The total comes from the reply and is
		// formatted as money.
		_tvNum.setText(Integer.toString(orders.size()));
		_tvTotal.setText(MyUtils.getMoneyWithLabel(total));
	}

	@Override
	BaseAdapter getAdapter() {
		return _adapterOrder;
	}
}
