/*
 * The constructor sets the message from a string resource and shows the dialog at once, so there
 * is no separate show call.
 */
package com.seldevan.common.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度框：创建即显示，调用者只需 dismiss()。
 */
public class DialogProgressBbg extends ProgressDialog {

    public DialogProgressBbg(Context context, int resMsg) {
        super(context);
        setMessage(context.getString(resMsg));
        show();
    }
}
