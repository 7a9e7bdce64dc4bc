/*
 * List adapter for the deductions on an order. Each row shows a label chosen from the BeanSub type
 * and the fee as a negative amount.
 */
package com.seldevan.mall.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;

final class AdapterSub extends BaseAdapter {
	/**
	 * Must not be null, since getCount reads its length.
	 */
	private BeanSub[] _listSub;
	private LayoutInflater _inflater;
	
	AdapterSub(Context mContext,BeanSub[] listSub) {
		_listSub = listSub;
		_inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return _listSub.length;
	}

	@Override
	public Object getItem(int position) {
		return _listSub[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if(v == null) {
			holder = new ViewHolder();
			v = _inflater.inflate(R.layout.order_item_sub, null);
			holder.tvCont = (TextView)v.findViewById(R.id.ois_tv_cont);
			holder.tvNum = (TextView)v.findViewById(R.id.ois_tv_num);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		BeanSub sub = _listSub[position];
		holder.tvCont.setText(sub.getTypeResid());
		// The fee gets a leading minus sign, so a fee of 500 shows as "-" followed by
		// getMoneyWithLabel(500).
		holder.tvNum.setText(new StringBuilder("-").append(MyUtils.getMoneyWithLabel(sub.getFee())));
		return v;
	}
	
	private class ViewHolder {
		TextView tvCont;
		TextView tvNum;
	}
}
