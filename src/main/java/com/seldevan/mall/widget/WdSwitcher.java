/*
 * Shows an on/off pair of radio buttons for one shop function, titled from the first attribute of
 * the bbg styleable. After setOnSwitchListener sets the starting state from the listener, each
 * user change asks for confirmation and then posts the open or close request. Cancelling the
 * dialog or a refusal from the server puts the buttons back. The listener supplies the current
 * state and the function type and tag sent with the request, and it receives the response on
 * success.
 */
package com.seldevan.mall.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.bianbiangou.mall.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class WdSwitcher extends LinearLayout {

    private Context _context;
    private OnSwitchListener _onSwitchListener;
    /** 功能名称 */
    private String _titleFunction;
    private RadioButton _rbOpen;
    private RadioButton _rbClose;
    /**
     * Supplies the shop id sent as fk in each request.
     */
    public BeanMall mMall = BeanMall.getIns();

    public static final int FUNCTION_TYPE_TAG = 0;
    public static final int FUNCTION_TYPE_PAY_METHOD = 1;
    public static final int FUNCTION_TYPE_POST = 6;

    public WdSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.wd_switcher, this, true);
        TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.bbg);
        _titleFunction = ar.getString(0);
        ((TextView) v.findViewById(R.id.ws_title)).setText(_titleFunction);
        // The attributes are read before recycling; the array must not be used after this.
        ar.recycle();
        _rbOpen = (RadioButton) v.findViewById(R.id.ws_rb_open);
        _rbClose = (RadioButton) v.findViewById(R.id.ws_rb_close);
    }

    /**
     * 设置切换器初始状态和监听
     */
    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        (onSwitchListener.hasFunctionCur() ? _rbOpen : _rbClose).setChecked(true);
        this._onSwitchListener = onSwitchListener;
        // Attached after the starting check is set, so that first change opens no dialog. Only
        // _rbOpen is watched: losing its check stands for a switch to close.
        _rbOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Comparing with hasFunctionCur keeps reverts quiet, because putting the
                    // buttons back to the current state raises no new dialog.
                    if (!_onSwitchListener.hasFunctionCur()) {
                        showDialogOptFunction(true);
                    }
                } else {
                    if (_onSwitchListener.hasFunctionCur()) {
                        showDialogOptFunction(false);
                    }
                }
            }
        });
    }

    /**
     * 弹出询问对话框
     */
    private void showDialogOptFunction(final boolean isOpen) {
        // The message is the open or close prompt followed by the function title.
        int msgId = R.string.dm_close;
        if (isOpen) {
            msgId = R.string.dm_open;
        }
        StringBuilder sbMsg = new StringBuilder().append(getResources().getString(msgId)).append(_titleFunction);
        new AlertDialog.Builder(_context).setTitle(R.string.dialog_alert).setMessage(sbMsg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isOpen) {
                            _rbClose.setChecked(true);
                        } else {
                            _rbOpen.setChecked(true);
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    // The back key or a touch outside puts them back the same way.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        (isOpen ? _rbClose : _rbOpen).setChecked(true);
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The buttons already show the new state; the request keeps it on success
                        // and reverts it on refusal.
                        rqOptFunction(isOpen);
                    }
                }).create().show();
    }

    /**
     * 请求打开或关闭某项功能
     * 
     * @param isOpen 打开：true，关闭：false
     */
    private void rqOptFunction(final boolean isOpen) {
        NetBbg.postBbgUi(new NetBbg.PostBbg() {

            @Override
            public void response(JSONObject jo) {
                if (NetBbg.isSuc(jo)) {
                    Toast.makeText(_context, R.string.t_set_suc, Toast.LENGTH_SHORT).show();
                    // The caller hears only of a successful change; the buttons stay on the new
                    // state.
                    _onSwitchListener.optSuc(jo);
                } else {
                    Toast.makeText(_context, BbgJSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT).show();
                    // Refused: the buttons go back to the unchanged state.
                    (isOpen ? _rbClose : _rbOpen).setChecked(true);
                }
            }

            @Override
            public String urlPath() {
                return "mer/opt_function";
            }

            @Override
            public Map<String, Object> request() {
                // A new map is built for each request, with the listener's type and tag read at
                // send time.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("rqType", AppContext.RQ_TYPE);
                map.put("fk", mMall.getId());
                map.put("optType", _onSwitchListener.getFunctionType());
                map.put("tag", _onSwitchListener.getTag());
                map.put("open", isOpen);
                map.put("editor", BeanMall.getIns().getUid());
                return map;
            }
        });
    }

    /**
     * hasFunctionCur is read at setup and on each change to tell a real switch from a revert.
     */
    public interface OnSwitchListener {
        /**
         * 是否存在某个功能
         * 
         * @return 是：true，否：false
         */
        public boolean hasFunctionCur();

        /**
         * 请求打开或者关闭的某项功能的TAG
         * 
         * @return 要操作的某项功能标识
         */
        public int getTag();

        /**
         * 请求打开或者关闭的某项功能的类型
         * 
         * @return 要操作的某项功能标识
         */
        public int getFunctionType();

        /** 成功 */
        public void optSuc(JSONObject jo);
    }
}
