/*
 * List adapter with one row per BeanDay. A day whose order list is still null shows a query panel
 * with buttons to load it or pick another date; a loaded day shows its order count, money total
 * and a nested list of orders. Every button and the row click hand work to LogicFinal: rqGetAll
 * loads a day by its position, showDialogDayCheck picks another date and refresh reloads a loaded
 * day.
 */
package com.seldevan.mall.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;

import java.util.List;

final class AdapterDay extends BaseAdapter {
	private List<BeanDay> _listDay;
	private LayoutInflater _inflater;
	private LogicFinal _logic;
	private Context _context;

	AdapterDay(Context mContext,LogicFinal logic,List<BeanDay> listDay) {
		_context = mContext;
		_inflater = LayoutInflater.from(mContext);
		_listDay = listDay;
		_logic = logic;
	}

	@Override
	public int getCount() {
		return _listDay.size();
	}

	@Override
	public Object getItem(int position) {
		return _listDay.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Rows are inflated once and their views kept in a ViewHolder tag, so recycled rows must have
	 * every panel and listener set again here.
	 */
	@Override
	public View getView(final int position,View v,ViewGroup parent) {
		ViewHolder holder;
		if(v == null) {
			holder = new ViewHolder();
			v = _inflater.inflate(R.layout.order_item_day, null);
			v.setTag(holder);
			holder.tvDay = (TextView)v.findViewById(R.id.oid_tv_day);
			holder.tvNum = (TextView)v.findViewById(R.id.oid_tv_num);
			holder.tvRefresh = (TextView)v.findViewById(R.id.oid_tv_refresh);
			holder.tvTotal = (TextView)v.findViewById(R.id.oid_total);
			holder.tvQuery = (TextView)v.findViewById(R.id.oid_tv_query);
			holder.tvOtherDate = (TextView)v.findViewById(R.id.oid_tv_other_day);
			holder.lvOrder = (ListView)v.findViewById(R.id.oid_lv_order);
			holder.vData = v.findViewById(R.id.oid_v_data);
			holder.vQuery = v.findViewById(R.id.oid_v_query);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final BeanDay month = _listDay.get(position);
		holder.tvDay.setText(month.getMonthText());
		
		// Only null counts as not loaded; an empty list still shows the data panel with a count of
		// 0.
		if(month.getListOrder() == null) {
			showAsQuery(holder,month,position);
		} else {
			showAsData(holder,month);
		}
		// Clicking the row loads the day when it has no orders yet, and otherwise rebuilds the
		// nested order list adapter.
		OnClickListener onClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(month.getListOrder() == null) {
					_logic.rqGetAll(month, position);
				} else {
					holder.lvOrder.setAdapter(new AdapterOrder(_context,month.getListOrder()));
				}
			}
			
		};
		v.setOnClickListener(onClick);
		return v;
	}
	
	/**
	 * Listeners are attached on every bind so they capture this row's day and position rather than
	 * those of the row the view was recycled from.
	 */
	private void showAsQuery(ViewHolder holder,final BeanDay month,final int posi) {
		holder.vData.setVisibility(View.GONE);
		holder.vQuery.setVisibility(View.VISIBLE);
		holder.tvQuery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_logic.rqGetAll(month, posi);
			}
			
		});
		holder.tvOtherDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_logic.showDialogDayCheck(month, posi);
			}
			
		});
	}
	
	/**
	 * Shows the number of orders, the day's money total and the nested order list, and wires the
	 * refresh button to reload this day.
	 */
	private void showAsData(ViewHolder holder,final BeanDay month) {
		holder.vData.setVisibility(View.VISIBLE);
		holder.vQuery.setVisibility(View.GONE);
		holder.tvNum.setText(Integer.toString(month.getListOrder().size()));
		holder.tvTotal.setText(MyUtils.getMoneyWithLabel(month.getTotal()));
		holder.lvOrder.setAdapter(new AdapterOrder(_context,month.getListOrder()));
		holder.tvRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_logic.refresh(month);
			}
			
		});
	}
	
	private class ViewHolder {
		/**
		 * 日期
		 */
		TextView tvDay;
		TextView tvNum;
		TextView tvRefresh;
		TextView tvTotal;
		TextView tvQuery;
		TextView tvOtherDate;
		ListView lvOrder;
		View vData;
		View vQuery;
	}
}
