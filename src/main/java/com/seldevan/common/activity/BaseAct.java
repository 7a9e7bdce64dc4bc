/*
 * Activity base for the common screens, adding long toasts, debug logs tagged with the subclass's
 * simple name, and field injection tied to setContentView.
 */
package com.seldevan.common.activity;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.seldevan.common.util.PermissionsBbg;

import net.duohuo.dhroid.ioc.InjectUtil;

/**
 * 界面基类：setContentView 之后 @InjectView/@Inject 字段即已注入；权限申请的结果交给 PermissionsBbg。
 */
public abstract class BaseAct extends FragmentActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after the layout is inflated, so view lookups can succeed; a screen that
        // never calls setContentView gets no injected fields.
        InjectUtil.inject(this);
    }

    protected void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    protected void log(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsBbg.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
