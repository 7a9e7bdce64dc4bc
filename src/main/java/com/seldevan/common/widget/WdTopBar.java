/*
 * A title bar built from the common_wd_top_bar layout. The constructor inflates that layout into
 * itself, fills the title and the optional right text from the XML attributes, and wires the back
 * view to finish the hosting activity. Afterwards callers change the title with setText and attach
 * the right text button with setTextRight or setOnClickListenerRight. The right image button is
 * revealed only when it is given a listener through setOnClickListenerRightIv.
 */
package com.seldevan.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevan.common.R;

/**
 * 标题栏：左侧返回（关闭所在界面），中间标题，右侧文字按钮和图片按钮。
 * 布局中 android:text 为标题，wtbRight 为右侧文字；右侧图片按钮在设置监听后才显示。
 */
public class WdTopBar extends RelativeLayout {

    private View vBack;
    private TextView tvTitle, tvRight;
    private ImageView ivRight;

    public WdTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_wd_top_bar, this, true);
        setBackgroundResource(R.color.app_style);
        vBack = findViewById(R.id.wtb_tv_back);
        tvTitle = (TextView) findViewById(R.id.wtb_tv_title);
        tvRight = (TextView) findViewById(R.id.wtb_tv_right);
        ivRight = (ImageView) findViewById(R.id.wtb_iv_right);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WdTopBar);
        tvTitle.setText(ta.getText(R.styleable.WdTopBar_android_text));
        CharSequence right = ta.getText(R.styleable.WdTopBar_wtbRight);
        // Both attributes are read before recycle, since the TypedArray must not be used after it.
        ta.recycle();
        // Without wtbRight the right text keeps the visibility the inflated layout gives it;
        // setTextRight can still show it later.
        if (right != null) {
            tvRight.setText(right);
            tvRight.setVisibility(View.VISIBLE);
        }

        // The back view finishes the activity hosting the bar, which requires the bar's context to
        // be that Activity.
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setText(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setText(int resTitle) {
        tvTitle.setText(resTitle);
    }

    /** 右侧文字按钮：文字和监听 */
    public void setTextRight(int resText, View.OnClickListener l) {
        tvRight.setText(resText);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(l);
    }

    /** 右侧文字按钮的监听，文字来自布局 */
    public void setOnClickListenerRight(View.OnClickListener l) {
        // Only sets the listener. Text and visibility come from wtbRight in the layout, so without
        // that attribute the button stays as the layout left it.
        tvRight.setOnClickListener(l);
    }

    /** 右侧图片按钮（添加） */
    public void setOnClickListenerRightIv(View.OnClickListener l) {
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(l);
    }

    public void setGoneBack() {
        vBack.setVisibility(View.GONE);
    }
}
