/*
 * Wraps a pull-to-refresh list around a data list and adapter owned by the caller. It keeps paging
 * state for loading more rows and dials the phone number of a row on long press. Callers call
 * reset before a fresh load, read getOffset for the next request, pass each page to add, and check
 * hasMore before asking for another page.
 */
package com.seldevan.mall.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.seldevan.mall.app.MyUtils;

import java.util.List;

import net.duohuo.dhroid.view.PullToRefreshListView;

/**
 * 可以自动加载的，带电话呼叫的列表（订单等）
 */
public class RefreshListViewOrder<T extends RefreshListViewOrder.IOrder> extends PullToRefreshListView {

    /**
     * 一个可拨打电话的订单
     */
    public interface IOrder {
        public String getTel();
    }

    /**
     * Advances by pageSize only when a full page arrives.
     */
    private int offset;// 抓取的起点
    private boolean hasMore = true;// 是否还有数据可以抓取
    public final int pageSize;// 每页的大小
    public final List<T> _list;// 列表数据
    public final BaseAdapter _adapter;// 列表Adapter

    /**
     * @param list 列表数据
     * @param adapter 列表的Adapter
     * @param pageSize 抓取单页的数量
     */
    public RefreshListViewOrder(final Context context, List<T> list, BaseAdapter adapter, int mode, int pageSize) {
        super(context, mode);
        this.pageSize = pageSize;
        this._list = list;
        this._adapter = adapter;
        this.lv = getRefreshableView();
        lv.setAdapter(adapter);
        // 长点击的时候弹出拨打电话
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MyUtils.call(context, _list.get(position).getTel());
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    /**
     * 设置列表的监听
     */
    public void setItemOnClickListener(AdapterView.OnItemClickListener onClickListener) {
        this.lv.setOnItemClickListener(onClickListener);
    }

    // 内置listview引用
    private ListView lv;

    /**
     * 取得抓取的起点
     *
     * @return 抓取的起点
     */
    public int getOffset() {
        return offset;
    }

    /**
     * 重置Offset和清零_list
     */
    public void reset() {
        offset = 0;
        hasMore = true;
        // Does not notify the adapter; the next add does that.
        _list.clear();
    }

    /**
     * 添加数据
     *
     * @param listNew 抓取回的数据列表
     */
    public void add(List<T> listNew) {
        _list.addAll(listNew);
        _adapter.notifyDataSetChanged();
        // A short page ends paging. With pageSize 20, a page of 20 moves offset from 0 to 20, and
        // a later page of 7 sets hasMore false and leaves offset at 20.
        if (listNew.size() < pageSize) {
            hasMore = false;
        } else {
            offset += pageSize;
        }
    }

    /**
     * 是否还有数据可以抓取
     *
     * @return true:还有数据false:没有数据了
     */
    public boolean hasMore() {
        return hasMore;
    }
}
