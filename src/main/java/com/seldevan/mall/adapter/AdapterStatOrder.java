/*
 * Shows a list of OrderBean orders, one item_order_stat row per order. The list can be swapped
 * through setData, and a null list counts as empty. getView inflates a row only when no recycled
 * view is passed in, and keeps its text views in a ViewHolder stored as the tag. It then sets the
 * serial, the order date without a year, the status text and the expected time. initForNormal
 * fills in the shop block, the customer name, the split phone number and the address.
 */
package com.seldevan.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.order.OrderBean;
import com.bianbiangou.mall.R;

import java.util.List;

/**
 * 用户订单列表
 */
public final class AdapterStatOrder extends BaseAdapter {
    private List<OrderBean> mData;

    private LayoutInflater mInflater;

    public AdapterStatOrder(Context context, List<OrderBean> data) {
        mData = data;
        if (context != null) {
            mInflater = LayoutInflater.from(context);
        }
    }

    /**
     * Only the reference is replaced here; the list redraws with the new data only after the
     * caller tells the adapter that its data changed.
     */
    public void setData(List<OrderBean> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position in it.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the OrderBean; a caller who needs the
        // order reads it from the list it passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_order_stat, null);
            viewHolder.vShop = convertView.findViewById(R.id.iol_v_shop);
            viewHolder.tvSn = (TextView) convertView.findViewById(R.id.iol_tv_sn);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.id_order_item_tv_client_name);
            viewHolder.tvTel7 = (TextView) convertView.findViewById(R.id.id_order_item_tv_client_phone_7);
            viewHolder.tvTel4 = (TextView) convertView.findViewById(R.id.id_order_item_tv_client_phone_4);
            viewHolder.tvAddr = (TextView) convertView.findViewById(R.id.id_order_item_tv_order_addr);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.id_order_item_tv_date);
            viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.id_order_item_tv_status);
            viewHolder.tvCourTime = (TextView) convertView.findViewById(R.id.oi_tv_cour_time);
            viewHolder.tvGoods = (TextView) convertView.findViewById(R.id.iol_tv_goods);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderBean bean = mData.get(position);
        // Concatenating with an empty string hands setText plain text. If getSn returns an int,
        // setText(int) would treat that value as a string resource id instead.
        viewHolder.tvSn.setText("" + bean.getSn());
        viewHolder.timeTextView.setText(MyUtils.getFormatDateNoYear(bean.getOrderTime()));
        // getStatusResid supplies a resource id, so this setText(int) overload loads the matching
        // string resource.
        viewHolder.statusTextView.setText(bean.getStatusResid());
        // Rows are recycled, so the empty branch clears any expected time left over from the order
        // shown in this row before.
        if (!MyUtils.isEmpty(bean.getTimeExpe())) {
            viewHolder.tvCourTime.setText(bean.getTimeExpe());
        } else {
            viewHolder.tvCourTime.setText("");
        }

        initForNormal(viewHolder, bean);
        return convertView;
    }

    private class ViewHolder {
        View vShop;
        TextView tvSn;
        TextView tvName;
        TextView tvTel7;
        TextView tvTel4;
        TextView tvAddr;

        TextView timeTextView;
        TextView statusTextView;
        TextView tvCourTime;
        TextView tvGoods;
    }

    private void initForNormal(ViewHolder viewHolder, OrderBean bean) {
        // These visibilities are set again on every bind, so a recycled row always shows the shop
        // block and hides the goods line.
        viewHolder.vShop.setVisibility(View.VISIBLE);
        viewHolder.tvGoods.setVisibility(View.GONE);
        viewHolder.tvName.setText(bean.getName());
        String phoneNum = bean.getTel();
        // getTel must not be null. A number longer than four characters is split into all but the
        // last four and the last four, e.g. "13812345678" gives "1381234" and "5678". Otherwise
        // the whole number goes to tvTel4 and tvTel7 is cleared.
        if (phoneNum.length() > 4) {
            viewHolder.tvTel7.setText(phoneNum.substring(0, phoneNum.length() - 4));
            viewHolder.tvTel4.setText(phoneNum.substring(phoneNum.length() - 4));
        } else {
            viewHolder.tvTel7.setText("");
            viewHolder.tvTel4.setText(phoneNum);
        }
        viewHolder.tvAddr.setText(bean.getAddr());
    }
}
