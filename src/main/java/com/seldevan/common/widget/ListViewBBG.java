/*
 * Measures its height with the largest AT_MOST size a MeasureSpec can hold (Integer.MAX_VALUE >>
 * 2, since the mode takes the top two bits), so every row is laid out.
 */
package com.seldevan.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在可滚动的父布局或列表行中的 ListView：按全部行的高度测量，自身不滚动。
 */
public class ListViewBBG extends ListView {

    public ListViewBBG(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
