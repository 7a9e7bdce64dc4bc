/*
 * Feeds a list of BeanAct records into a list view, one row for each entry of the list given to
 * the constructor. getCount, getItem and getView all read that same list, so it must not be null.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag, then fills the row:
 * the type label is shown only for new entries, the content text is built by the bean from the
 * context's resources, and the begin and end times are formatted as dates without a time.
 */
package com.seldevan.mall.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.bean.BeanAct;
import com.bianbiangou.mall.R;

import java.util.List;

public final class AdapterMallAct extends BaseAdapter {
    private List<BeanAct> shopActList;

    private Context context;

    public AdapterMallAct(List<BeanAct> shopActList, Context context) {
        this.shopActList = shopActList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return shopActList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopActList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout params on the root of item_mall_act are not applied;
            // the lint warning for that is suppressed on this method.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mall_act, null);
            holder = new ViewHolder();
            holder.tvType = convertView.findViewById(R.id.isa_tv_type);
            holder.tvContent = convertView.findViewById(R.id.isa_tv_content);
            holder.tvBegin = convertView.findViewById(R.id.isa_tv_time_begin);
            holder.tvEnd = convertView.findViewById(R.id.isa_tv_time_end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BeanAct beanAct = shopActList.get(position);
        if (beanAct.isNew()) {
            holder.tvType.setVisibility(View.VISIBLE);
        } else {
            holder.tvType.setVisibility(View.GONE);
        }
        holder.tvContent.setText(beanAct.getContent(context.getResources()));
        holder.tvBegin.setText(MyUtils.getFormatDateNoTime(beanAct.getTimeBegin()));
        holder.tvEnd.setText(MyUtils.getFormatDateNoTime(beanAct.getTimeEnd()));
        return convertView;
    }

    private class ViewHolder {
        TextView tvType;
        TextView tvContent;
        TextView tvBegin;
        TextView tvEnd;
    }
}
