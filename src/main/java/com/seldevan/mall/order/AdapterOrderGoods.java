/*
 * List adapter over an array of order goods. Each row is a single text view whose text comes from
 * getContForItem(true).
 */
package com.seldevan.mall.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.mall.bean.OrderGoodsBean;
import com.bianbiangou.mall.R;

public final class AdapterOrderGoods extends BaseAdapter{

	/**
	 * Must not be null, since getCount reads its length.
	 */
	private OrderGoodsBean[] _listGoods;
	private LayoutInflater _layoutInflater;
	
	public AdapterOrderGoods(Context mContext,OrderGoodsBean[] listGoods) {
		_listGoods = listGoods;
		_layoutInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return _listGoods.length;
	}

	@Override
	public Object getItem(int position) {
		return _listGoods[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// The lone TextView is stored as the tag instead of a holder object, because it is the
		// only view the row updates.
		if(convertView == null) {
			convertView = _layoutInflater.inflate(R.layout.item_order_goods, null);
			tv = (TextView)convertView.findViewById(R.id.iog_tv);
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		tv.setText(_listGoods[position].getContForItem(true));
		return convertView;
	}
}
