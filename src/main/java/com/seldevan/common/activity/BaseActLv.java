/*
 * Screen base that inflates a fixed top-bar-and-list layout, looks both views up into protected
 * fields, then calls the subclass's init().
 */
package com.seldevan.common.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.seldevan.common.R;
import com.seldevan.common.widget.WdTopBar;

/**
 * 标题栏加列表的界面：子类没有自己的布局，在 init() 中设置标题和列表。
 */
public abstract class BaseActLv extends BaseAct {

    protected WdTopBar wtb;
    protected ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_lv);
        wtb = (WdTopBar) findViewById(R.id.cal_wtb);
        lv = (ListView) findViewById(R.id.cal_lv);
        // Called last, after the lookups, so init can already use wtb and lv.
        init();
    }

    /** wtb 和 lv 已就绪后调用一次 */
    protected abstract void init();

    public WdTopBar getWtb() {
        return wtb;
    }
}
