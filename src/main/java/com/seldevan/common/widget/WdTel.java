/*
 * A TextView whose click passes its current text, prefixed with "tel:", to the dialer through
 * ACTION_DIAL. The dialer only shows the number, so no call permission is needed.
 */
package com.seldevan.common.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 电话号码：点击打开拨号界面。setText(null) 显示为空。
 */
public class WdTel extends TextView implements View.OnClickListener {

    public WdTel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getText())));
    }
}
