/*
 * List adapter for order rows. Each row shows the serial, the order time without the year, the
 * status, the expected time when present, the delivery mode, the shop and buyer names, the last
 * four characters of the buyer's phone, the address and a marker for offline payment. getView
 * handles the per-row fields, and initForNormal fills the shop, buyer and payment parts.
 */
package com.seldevan.mall.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.constants.PayMethod;
import com.bianbiangou.mall.R;

import java.util.List;

final class AdapterOrder extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<OrderBean> mData;

	AdapterOrder(Context context,List<OrderBean> data){
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return mData==null?0:mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the order bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder hoder = null;
		if(v == null){
			hoder = new ViewHolder();
			v = mInflater.inflate(R.layout.order_item, null);
			hoder.tvSn = (TextView) v.findViewById(R.id.iol_tv_sn);
			
			hoder.tvShopName = (TextView)v.findViewById(R.id.item_order_shop_name_tv);
			hoder.tvBuyerName = (TextView)v.findViewById(R.id.item_order_buyer_name_tv);
			
			hoder.tvOffline = (TextView)v.findViewById(R.id.item_order_offline);
			
			hoder.tvBuyerContact4 = (TextView)v.findViewById(R.id.item_order_buyer_contact_4);
			
			hoder.tvBuyerAddr = (TextView)v.findViewById(R.id.item_order_buyer_addr_tv);
			
			hoder.tvTime = (TextView)v.findViewById(R.id.item_order_time_tv);
			
			hoder.tvTimeExpe = (TextView) v.findViewById(R.id.oi_tv_cour_time);
			hoder.tvCourMode = (TextView) v.findViewById(R.id.oi_tv_type);
			
			hoder.tvStatus = (TextView)v.findViewById(R.id.iol_tv_status);
			
			v.setTag(hoder);

		}else{
			hoder = (ViewHolder) v.getTag();
		}
		OrderBean order = mData.get(position);
		hoder.tvSn.setText(Integer.toString(order.getSn()));

		hoder.tvTime.setText(MyUtils.getFormatDateNoYear(order.getOrderTime()));
		
		hoder.tvStatus.setText(order.getStatusResid());

		// The expected time view is hidden explicitly when the time is empty, because a recycled
		// row may have been made visible before.
		if(!MyUtils.isEmpty(order.getTimeExpe())) {
			hoder.tvTimeExpe.setVisibility(View.VISIBLE);
			hoder.tvTimeExpe.setText(order.getTimeExpe());
		} else {
			hoder.tvTimeExpe.setVisibility(View.GONE);
		}
		hoder.tvCourMode.setText(order.getTypeResid(true));
		
		initForNormal(hoder, order);
		return v;
	}

	private void initForNormal(ViewHolder viewHolder, final OrderBean order) {
		viewHolder.tvShopName.setText(order.getsName());
		viewHolder.tvBuyerName.setText(order.getName());
		String buyerContact = order.getTel();
		// The offline marker is set both visible and gone for the same recycling reason.
		switch(order.getPayMethod()) {
		case PayMethod.PAYMETHOD_OFFLINE:
			viewHolder.tvOffline.setVisibility(View.VISIBLE);
			break;
		default:
			viewHolder.tvOffline.setVisibility(View.GONE);
			break;
		}
		
		// Shows only the last four characters: a 10-character phone "5551234567" gives
		// substring(6), which is "4567", and four characters or fewer give an empty text. getTel
		// must not be null, since length() is called on it.
		if (buyerContact.length() > 4) {
			viewHolder.tvBuyerContact4.setText(buyerContact.substring(
					buyerContact.length() - 4));
		} else {
			viewHolder.tvBuyerContact4.setText("");
		}
		viewHolder.tvBuyerAddr.setText(order.getAddr());
	}

	private class ViewHolder {

		private TextView tvStatus;

		private TextView tvSn;
		
		private TextView tvShopName;
		
		private TextView tvBuyerName;
		
		private TextView tvBuyerContact4;
		
		private TextView tvBuyerAddr;
		
		private TextView tvTime;
		
		private TextView tvCourMode;
		
		private TextView tvTimeExpe;
		
		private TextView tvOffline;
	}

}
