/*
 * Binds each BeanItemBill to a row of item_org_buy_bill, showing the total, the date, a pay-method
 * label and an optional WdTitle. The adapter keeps the list reference it is given, so it reads the
 * same list the caller holds.
 */
package com.seldevan.mall.orgBuy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.utils.MapUtil;
import com.bianbiangou.mall.R;

import java.util.List;

/** 账单列表 */
final class AdapterBill extends BaseAdapter {
	/** 账单列表 */
	private List<BeanItemBill> _listBill;
	private LayoutInflater _inflater;

	AdapterBill(Context mContext, List<BeanItemBill> listBill) {
		_inflater = LayoutInflater.from(mContext);
		_listBill = listBill;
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
		// Ids are positions, so an id does not stay with a bill if the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once for each new row and kept in the tag; reused rows read them
		// back from there.
		if (convertView == null) {
			holder = new ViewHolder();

			// The row is inflated with no parent, hence the lint suppression.
			convertView = _inflater.inflate(R.layout.item_org_buy_bill, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.iobb_tv_time);
			holder.tvPayMethod = (TextView) convertView.findViewById(R.id.iobb_tv_paymethod);
			holder.wt = (WdTitle) convertView.findViewById(R.id.iobb_wt);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.iobb_tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BeanItemBill item = _listBill.get(position);
		holder.tvMoney.setText(MyUtils.getMoneyWithLabel(item.getTotal()));
		holder.tvTime.setText(MyUtils.getFormatDate(item.getTime()));
		holder.tvPayMethod.setText(MapUtil.getIns().getPaymethod(item.getPayMethod()));
		// Both branches set visibility because a reused row may arrive with its title hidden.
		if (item.getTitle() == null) {
			holder.wt.setVisibility(View.GONE);
		} else {
			holder.wt.setVisibility(View.VISIBLE);
			holder.wt.setTitleInfo(item);
		}
		return convertView;
	}

	private class ViewHolder {
		/** 时间 */
		TextView tvTime;
		/** 付款方式 */
		TextView tvPayMethod;
		/** 标题 */
		WdTitle wt;
		/** 账单总额 */
		TextView tvMoney;
	}
}
