/*
 * Binds a list of IItemBill entries to rows of an adapter view, each showing an operation label, a
 * signed and coloured amount, a time, a balance and a description. getView inflates item_bill only
 * for a new row and keeps its five TextViews in a ViewHolder stored as the row's tag, so a
 * recycled row only has its text and colour rebound.
 */
package com.seldevan.mall.finance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bianbiangou.mall.R;

import java.util.List;

/**
 * <p>
 * 适配器：账单
 */
class AdapterBill extends BaseAdapter {

	/**
	 * Held by reference, not copied, so getCount and getView always read the list's current
	 * contents.
	 */
	private List<? extends IItemBill> _listBill;
	private LayoutInflater _inflater;
	private Resources _resources;

	AdapterBill(Context mContext, List<? extends IItemBill> listBill) {
		_listBill = listBill;
		this._inflater = LayoutInflater.from(mContext);
		_resources = mContext.getResources();
	}

	@Override
	public int getCount() {
		return _listBill.size();
	}

	@Override
	public Object getItem(int position) {
		return _listBill.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row position, not the bill entry.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ViewHolder spares a recycled row from repeating the five findViewById lookups.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.item_bill, null);
			viewHolder.tvOpt = (TextView) convertView
					.findViewById(R.id.ibill_tv_opt);
			viewHolder.tvNum = (TextView) convertView
					.findViewById(R.id.ibill_tv_num);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.ibill_tv_time);
			viewHolder.tvBalance = (TextView) convertView
					.findViewById(R.id.ibill_tv_balance);
			viewHolder.tvDescr = (TextView) convertView
					.findViewById(R.id.ibill_tv_descr);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		IItemBill itemBill = _listBill.get(position);
		viewHolder.tvOpt.setText(itemBill.getOptResId());
		// A null description clears tvDescr, which a recycled row may still fill.
		viewHolder.tvDescr.setText(itemBill.getDescr());
		if (itemBill.isIncome()) {
			// Income gets a leading "+" and the app_style colour; outgoing entries get no added
			// sign.
			viewHolder.tvNum.setText(itemBill.getNumChanged().insert(0, "+"));
			viewHolder.tvNum.setTextColor(_resources
					.getColor(R.color.app_style));
		} else {
			viewHolder.tvNum.setText(itemBill.getNumChanged());
			// Setting black here is needed because a recycled row may still carry the app_style
			// colour from an earlier income row.
			viewHolder.tvNum.setTextColor(_resources
					.getColor(com.seldevan.common.R.color.black));
		}
		viewHolder.tvTime.setText(itemBill.getOptTime());
		viewHolder.tvBalance.setText(itemBill.getBalance());
		return convertView;
	}

	private class ViewHolder {
		TextView tvOpt;
		TextView tvNum;
		TextView tvTime;
		TextView tvBalance;
		TextView tvDescr;
	}
}
