/*
 * Binds each BeanItemOrder to a row of item_org_buy_order for the tabs built in ActOrder. A row
 * shows the order number, time, status, recipient, total and a nested goods list. Freight,
 * discount and remark blocks are hidden when their value is absent. The list is the same instance
 * that ActOrder hands to its RefreshListViewOrder.
 */
package com.seldevan.mall.orgBuy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.common.widget.ListViewBBG;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.order.AdapterOrderGoods;
import com.bianbiangou.mall.R;

import java.util.List;

/** 订单列表 */
final class AdapterOrder extends BaseAdapter {
	/** 订单列表 */
	private List<BeanItemOrder> _listOrder;
	private LayoutInflater _inflater;

	AdapterOrder(Context mContext, List<BeanItemOrder> listOrder) {
		_listOrder = listOrder;
		_inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return _listOrder.size();
	}

	@Override
	public Object getItem(int position) {
		return _listOrder.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not order ids.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once for each new row and kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = _inflater.inflate(R.layout.item_org_buy_order, null);
			holder.tvSn = (TextView) convertView.findViewById(R.id.iobo_tv_sn);
			holder.tvTime = (TextView) convertView.findViewById(R.id.iobo_tv_time);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.iobo_tv_status);
			holder.tvName = (TextView) convertView.findViewById(R.id.iobo_tv_name);
			holder.tvTel = (TextView) convertView.findViewById(R.id.iobo_tv_tel);
			holder.tvAddr = (TextView) convertView.findViewById(R.id.iobo_tv_addr);
			holder.tvAct = (TextView) convertView.findViewById(R.id.iobo_tv_act);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.iobo_tv_remark);
			holder.lvGoods = (ListViewBBG) convertView.findViewById(R.id.iobo_lv_goods);
			// The goods lines hand their touches to the row, so a long press on them calls the buyer.
			holder.lvGoods.setEnabled(false);
			holder.lvGoods.setClickable(false);
			holder.tvTotal = (TextView) convertView.findViewById(R.id.iobo_tv_total);
			holder.tvFreight = (TextView) convertView.findViewById(R.id.iobo_tv_freight);
			holder.vFreight = convertView.findViewById(R.id.iobo_v_freight);
			holder.vAct = convertView.findViewById(R.id.iobo_v_act);
			holder.vRemark = convertView.findViewById(R.id.iobo_v_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BeanItemOrder item = _listOrder.get(position);
		holder.tvSn.setText(item.getSn());
		holder.tvTotal.setText(MyUtils.getMoneyWithLabel(item.getTotal()));
		holder.tvTime.setText(MyUtils.getFormatDate(item.getOrderTime()));
		// Status is set from a string resource id held by the item.
		holder.tvStatus.setText(item.getStatusResId());
		holder.tvName.setText(item.getName());
		holder.tvTel.setText(item.getTel());
		holder.tvAddr.setText(item.getAddr());
		// A fresh goods adapter is made on every bind, since a reused row may have shown another
		// order.
		holder.lvGoods.setAdapter(new AdapterOrderGoods(_inflater.getContext(), item.getGoodsList()));
		// Each optional block sets visibility in both branches, because a reused row may arrive
		// with it hidden or shown.
		if (item.getFreight() == null) {
			holder.vFreight.setVisibility(View.GONE);
		} else {
			holder.vFreight.setVisibility(View.VISIBLE);
			holder.tvFreight.setText(MyUtils.getMoneyWithLabel(item.getFreight()));
		}
		if (item.getActTotal() == null) {
			holder.vAct.setVisibility(View.GONE);
		} else {
			// An actTotal of 5 is shown as the money label of -5.
			holder.vAct.setVisibility(View.VISIBLE);
			/** 这里当做减价，就要加个负号 */
			holder.tvAct.setText(MyUtils.getMoneyWithLabel(0 - item.getActTotal()));
		}
		// Null and empty remarks are both treated as absent.
		if (item.getRemark() == null || item.getRemark().equals("")) {
			holder.vRemark.setVisibility(View.GONE);
		} else {
			holder.vRemark.setVisibility(View.VISIBLE);
			holder.tvRemark.setText(item.getRemark());
		}

		return convertView;
	}

	private class ViewHolder {
		/** 订单 SN */
		TextView tvSn;
		/** 订单时间 */
		TextView tvTime;
		/** 订单状态 */
		TextView tvStatus;
		/** 订单收件人 */
		TextView tvName;
		/** 订单收件人电话 */
		TextView tvTel;
		/** 订单收件人收件地址 */
		TextView tvAddr;
		/** 订单优惠信息 */
		TextView tvAct;
		TextView tvRemark;
		/**
		 * Container views whose visibility follows whether their value is present.
		 */
		View vAct;
		View vRemark;
		/** 订单商品列表 */
		ListViewBBG lvGoods;
		/** 订单总额 */
		TextView tvTotal;
		/** 运费 */
		TextView tvFreight;
		/**
		 * Freight block container, hidden when freight is null.
		 */
		View vFreight;
	}
}
