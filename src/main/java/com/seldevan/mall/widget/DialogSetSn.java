/*
 * Shows a dialog listing the names of a list's items so the user can move one chosen item to a new
 * position, then reorders that list and posts the move to a server. The constructor builds and
 * shows the dialog. The four buttons only move a name inside a separate names array and update
 * _to, while _from keeps the starting index. On confirm, sortLoc applies the single move from
 * _from to _to to the shared list, tells the optional PositionChangeNotify and the outer list's
 * adapter, and setOrder then sends from and to with the caller's map to the given URL path.
 */
package com.seldevan.mall.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.bean.BaseSn;
import com.bianbiangou.mall.R;

import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONObject;

/**
 * 设置顺序号用的对话框
 */
public final class DialogSetSn<T extends BaseSn> {

    private Context _context;
    private List<T> _list;
    /**
     * Outer list whose adapter must be a BaseAdapter, since sortLoc casts it to refresh the rows.
     */
    private AbsListView _lv;
    /**
     * Request parameters from the caller; setOrder puts from and to into this same map before
     * posting.
     */
    private Map<String, Object> _map;
    private String _urlName;
    /**
     * Index of the item being moved when the dialog opened; it stays fixed while the buttons
     * change only _to.
     */
    private int _from;
    /**
     * Target index; it starts equal to _from and each button press keeps it between 0 and size -
     * 1.
     */
    private int _to;

    /**
     * 可以监听位置改变的Dialog
     */
    @SuppressLint("InflateParams")
    public DialogSetSn(Context mContext, int position, AbsListView mLv, List<T> mList, int titleDialog,
                       Map<String, Object> map, String mUrlName, PositionChangeNotify positionChangeNotify) {
        this(mContext, position, mLv, mList, titleDialog, map, mUrlName);
        // The dialog is already shown by the other constructor, but this field is read only when
        // confirm runs sortLoc, after this returns.
        this._positionChangeNotify = positionChangeNotify;
    }

    /**
     * @param mLv           列表的句柄
     * @param mList         备选列表
     */
    @SuppressLint("InflateParams")
    public DialogSetSn(Context mContext, int position, AbsListView mLv, List<T> mList, int titleDialog,
                       Map<String, Object> map, String mUrlName) {

        this._to = position;
        this._from = position;
        this._list = mList;
        this._lv = mLv;
        this._map = map;
        this._urlName = mUrlName;
        this._context = mContext;

        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_set_order, null);
        ListView lv = (ListView) v.findViewById(R.id.dso_lv);
        TextView btBottom = (TextView) v.findViewById(R.id.dso_bt_bottom);
        TextView btDown = (TextView) v.findViewById(R.id.dso_bt_down);
        TextView btUp = (TextView) v.findViewById(R.id.dso_bt_up);
        TextView btTop = (TextView) v.findViewById(R.id.dso_bt_top);

        // The dialog moves names in this separate array, so _list keeps its order until the user
        // confirms.
        String[] names = new String[mList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mList.get(i).getName();
        }
        dialog.setTitle(titleDialog);
        final AdapterSetOrder adapter = new AdapterSetOrder(mContext, names);
        // Highlights the item being moved at its starting row.
        adapter.setSelectedItem(_from);
        lv.setAdapter(adapter);
        // 滚动内层
        if (_to > 2) {
            // Scrolls so the selected row sits two rows below the top; position 5 puts row 3
            // first, and positions up to 2 need no scroll.
            lv.setSelection(_to - 2);
        }
        MyOnClickListener myOnClickListener = new MyOnClickListener(lv, adapter, names);
        btBottom.setOnClickListener(myOnClickListener);
        btDown.setOnClickListener(myOnClickListener);
        btUp.setOnClickListener(myOnClickListener);
        btTop.setOnClickListener(myOnClickListener);

        dialog.setView(v);
        // Cancel has no listener, so closing that way leaves _list as it was and sends nothing.
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is reordered locally first; setOrder then reports success or
                        // the server's msg without undoing the local move.
                        sortLoc();// 调整位置
                        setOrder();
                    }
                }).create().show();
    }

    /**
     * 提交新的排序
     */
    private void setOrder() {

        // Both are 0-based list positions: the original index and the chosen one.
        _map.put("from", _from);
        _map.put("to", _to);
        NetBbg.postBbgUi(new NetBbg.PostBbg() {

            @Override
            public void response(JSONObject jo) {
                if (NetBbg.isSuc(jo)) {
                    Toast.makeText(_context, R.string.t_set_sn_suc, Toast.LENGTH_SHORT).show();
                } else {
                    // On failure the toast shows the msg field of the response.
                    Toast.makeText(_context, JSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public String urlPath() {
                return _urlName;
            }

            @Override
            public Map<String, Object> request() {
                return _map;
            }
        });
    }

    /**
     * 上下调整列表的位置
     */
    private void sortLoc() {

        // Shifts the items between the two indexes one step toward _from and puts the moved item
        // at _to; from 1 to 3 turns [A,B,C,D,E] into [A,C,D,B,E]. When _from equals _to, neither
        // loop runs and the item is set back in place.
        T itemMoved = _list.get(_from);

        if (_from < _to) {
            for (int i = _from; i < _to; i++) {
                _list.set(i, _list.get(i + 1));
            }
        } else {
            for (int i = _from; i > _to; i--) {
                _list.set(i, _list.get(i - 1));
            }
        }
        _list.set(_to, itemMoved);
        // The callback runs after _list already holds the new order.
        if (_positionChangeNotify != null) {
            _positionChangeNotify.positionChangeNotify(_from, _to);
        }
        ((BaseAdapter) _lv.getAdapter()).notifyDataSetChanged();
        // Same scroll rule as in the dialog, but for the outer list.
        if (_to > 2) {
            _lv.setSelection(_to - 2);
        } else {
            _lv.setSelection(0);
        }

    }

    /**
     * Set only by the constructor that takes a callback; null otherwise.
     */
    private PositionChangeNotify _positionChangeNotify;

    public interface PositionChangeNotify {
        public void positionChangeNotify(int pos, int newPos);
    }

    /**
     * Adapter over the names array; the row at m_selectedItem gets a highlighted background, and
     * -1 highlights none.
     */
    private class AdapterSetOrder extends BaseAdapter {

        private Context mContext;
        private String[] items;
        private int m_selectedItem = -1;

        public AdapterSetOrder(Context mContext, String[] items) {
            this.mContext = mContext;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call, so a highlight never carries over to another
            // position.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_set_order, null);
            TextView iso = (TextView) view.findViewById(R.id.iso);
            view.setTag(iso);
            iso.setText(items[position]);
            if (position == m_selectedItem) {
                iso.setBackgroundResource(R.color.brown1);
            }
            return view;
        }

        public void setSelectedItem(int mSelectedItem) {
            this.m_selectedItem = mSelectedItem;
        }

    }

    /**
     * Handles the four move buttons; each moves the name at _to inside the shared names array and
     * updates _to, leaving _list for sortLoc.
     */
    private class MyOnClickListener implements View.OnClickListener {

        private ListView lv;
        private AdapterSetOrder adapter;
        private Object[] items;

        public MyOnClickListener(ListView lv, AdapterSetOrder adapter, Object[] items) {
            this.lv = lv;
            this.adapter = adapter;
            this.items = items;
        }

        @Override
        public void onClick(View v) {
            // Read before the switch, since every case overwrites items[_to].
            Object nameMoved = items[_to];

            switch (v.getId()) {
                // 置底
                case R.id.dso_bt_bottom:
                    // Shifts the names after _to up one place and puts the moved name last; with
                    // _to 1, [A,B,C,D,E] becomes [A,C,D,E,B].
                    int end = _list.size() - 1;
                    for (int i = _to; i < end; i++) {
                        items[i] = items[i + 1];
                    }
                    items[end] = nameMoved;
                    _to = end;
                    break;

                case R.id.dso_bt_down:
                    // At the last row nothing changes. The ++_to inside the index makes this a
                    // swap: with _to 2, items[2] gets items[3], _to becomes 3 and items[3] gets
                    // the moved name.
                    if (_to < items.length - 1) {
                        items[_to] = items[++_to];
                        items[_to] = nameMoved;
                    }
                    break;

                case R.id.dso_bt_up:
                    // Mirror of moving down; at row 0 nothing changes.
                    if (_to > 0) {
                        items[_to] = items[--_to];
                        items[_to] = nameMoved;
                    }
                    break;

                // 置顶
                case R.id.dso_bt_top:
                    // Shifts the names before _to down one place and puts the moved name first.
                    for (int i = _to; i > 0; i--) {
                        items[i] = items[i - 1];
                    }
                    items[0] = nameMoved;
                    _to = 0;
                    break;
                default:
                    break;
            }
            // The highlight follows the moved name to its new row.
            adapter.setSelectedItem(_to);
            adapter.notifyDataSetChanged();
            if (_to > 2) {
                lv.setSelection(_to - 2);
            } else {
                lv.setSelection(0);
            }
        }
    }
}
