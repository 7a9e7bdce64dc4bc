/*
 * Adapts a list of coupon receivers to rows showing each one's name and count. It keeps the
 * caller's list itself, so rows follow that list's order and contents. Row views are recycled
 * through a tag-stored holder.
 */
package com.seldevan.mall.coupons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bianbiangou.mall.R;

import java.util.List;

/**
 * 优惠券领取人信息列表适配器
 * @see BeanCouponsBuyer
 */
final class AdapterCouponsBuyer extends BaseAdapter {
	private LayoutInflater _inflater;
	private List<BeanCouponsBuyer> _listCouponsBuyer;

	AdapterCouponsBuyer(Context mContext, List<BeanCouponsBuyer> listCouponsBuyer) {
		_inflater = LayoutInflater.from(mContext);
		// Stored by reference; positions passed to click handlers index this same list.
		_listCouponsBuyer = listCouponsBuyer;
	}

	@Override
	public int getCount() {
		return _listCouponsBuyer.size();
	}

	@Override
	public Object getItem(int position) {
		return _listCouponsBuyer.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated and its text views cached in a holder only when no recycled view
		// is offered; otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.coupons_item_buyer, null);

			holder.tvName = (TextView) convertView.findViewById(R.id.cib_tv_name);
			holder.tvNum =  (TextView) convertView.findViewById(R.id.cib_tv_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BeanCouponsBuyer couponsBuyer = _listCouponsBuyer.get(position);

		// 显示领取人姓名和数量
		holder.tvName.setText(couponsBuyer.getName());
		// Converted to a string because setText with an int would look up a string resource by
		// that number.
		holder.tvNum.setText(Integer.toString(couponsBuyer.getNum()));

		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvNum;
	}
}
