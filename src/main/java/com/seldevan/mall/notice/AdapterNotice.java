/*
 * Feeds the notice list to the ListView, one row per BeanNotice, and reuses row views through a
 * ViewHolder kept in each view's tag. It keeps the list it is given, not a copy, so after changing
 * that list the activity only has to call notifyDataSetChanged.
 */
package com.seldevan.mall.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bianbiangou.mall.R;

import java.util.List;

/** 适配器：公告 */
class AdapterNotice extends BaseAdapter {
	private List<BeanNotice> _listNotice;
	private LayoutInflater _inflater;

	AdapterNotice(Context mContext, List<BeanNotice> listNotice) {
		_listNotice = listNotice;
		_inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return _listNotice.size();
	}

	@Override
	public Object getItem(int position) {
		return _listNotice.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions; notice ids are not used here.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its text views are looked up once; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.item_notice, null);
			holder = new ViewHolder();
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.in_tv_status);
			holder.tvName = (TextView) convertView.findViewById(R.id.in_tv_name);
			holder.tvType = (TextView) convertView.findViewById(R.id.in_tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BeanNotice bean = _listNotice.get(position);

		// The status label appears only for hidden notices, and the type text comes from
		// getTypeResId.
		holder.tvStatus.setVisibility(bean.isNormal()
                ? View.GONE : View.VISIBLE);
		holder.tvName.setText(bean.getName());
		holder.tvType.setText(bean.getTypeResId());
		return convertView;
	}

	private class ViewHolder {
		TextView tvStatus;
		TextView tvName;
		TextView tvType;
	}
}
