/*
 * Binds each BeanItemStat of the activity's list to a row showing the shop name and its courier,
 * taken, in-shop and total figures. The adapter keeps the list reference it was given. The
 * activity therefore changes that same list and calls notifyDataSetChanged to redraw.
 */
package com.seldevan.mall.stat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bianbiangou.mall.R;

import java.util.List;

final class AdapterStat extends BaseAdapter {
	private List<BeanItemStat> _list;
	private LayoutInflater _inflater;

	AdapterStat(final Context mContext, final List<BeanItemStat> list) {
		_inflater = LayoutInflater.from(mContext);
		_list = list;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and has its views cached in a ViewHolder tag. A recycled row
		// reuses its holder and just gets new values.
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.stat_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.si_tv_shop);
			holder.wsnmCour = (WgStatNumMoney) convertView.findViewById(R.id.si_wsnm_cour);
			holder.wsnmInshop = (WgStatNumMoney) convertView.findViewById(R.id.si_wsnm_inshop);
			holder.wsnmTaken = (WgStatNumMoney) convertView.findViewById(R.id.si_wsnm_taken);
			holder.wsnmAll = (WgStatNumMoney) convertView.findViewById(R.id.si_wsnm_all);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BeanItemStat item = _list.get(position);
		holder.tvName.setText(item.getShop().getName());
		// The total comes from BeanItemStat summing the three kinds.
		holder.wsnmAll.setText(item.getMoneyAll(), item.getNumAll());
		holder.wsnmCour.setText(item.getMoneyCour(), item.getNumCour());
		holder.wsnmInshop.setText(item.getMoneyInshop(), item.getNumInshop());
		holder.wsnmTaken.setText(item.getMoneyTaken(), item.getNumTaken());
		return convertView;
	}

	private class ViewHolder {
		private TextView tvName;
		private WgStatNumMoney wsnmAll, wsnmInshop, wsnmTaken, wsnmCour;
	}
}
