/*
 * Login screen base: it signs in at once when a login is already loaded, otherwise it shows the
 * form. A successful reply is stored and loaded by the account store before the subclass's
 * loginSuc runs. A null reply toasts no network, and any other reply goes to loginFail.
 */
package com.seldevan.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgApplication;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面：账号、密码、登录。已有登录（应用启动时载入）则自动登录。
 * 成功后登录信息存入 DBAccountBase 并载入，再交给子类 loginSuc。
 */
public abstract class ActLoginBase extends BaseAct {

    /**
     * Set only when the form is shown; they stay null on the auto-login path, where no button
     * exists to call login().
     */
    private EditText etAccount, etPasswd;

    /** 登录请求的路径 */
    protected abstract String getUrlLogin();

    /** 服务器拒绝登录，response 为整个回复 */
    protected abstract void loginFail(JSONObject response);

    /** 登录信息已载入 */
    protected abstract void loginSuc(boolean isAutoLogin);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A loaded login leaves MainDO's id above 0, and logged out it is 0; on this path no
        // layout is ever set, so the subclass's loginSuc decides what follows.
        if (BbgApplication.getConfig().getMainDO().getId() > 0) {
            loginSuc(true);
            return;
        }
        setContentView(R.layout.common_act_login);
        etAccount = (EditText) findViewById(R.id.cl_et_account);
        etPasswd = (EditText) findViewById(R.id.cl_et_passwd);
        findViewById(R.id.cl_bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Both values are trimmed, so an entry of only spaces counts as empty and is refused
        // before any request.
        final String account = etAccount.getText().toString().trim();
        final String passwd = etPasswd.getText().toString().trim();
        if ("".equals(account)) {
            toast(R.string.t_account_null);
            return;
        }
        if ("".equals(passwd)) {
            toast(R.string.t_passwd_null);
            return;
        }
        NetBbg.postBbgUi(new NetBbg.PostBbg() {
            @Override
            public String urlPath() {
                return getUrlLogin();
            }

            @Override
            public Map<String, Object> request() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("account", account);
                map.put("passwd", passwd);
                map.put("term", BbgApplication.getConfig().getTerm());
                return map;
            }

            @Override
            public void response(JSONObject jo) {
                // isSuc is false for a null reply (its code reads as 0), so the null check after
                // it separates no network from a server refusal.
                if (NetBbg.isSuc(jo)) {
                    // The login is stored and loaded first, so MainDO is filled when
                    // loginSuc(false) runs.
                    BbgApplication.getDBAccount().loginSuc(BbgJSONUtil.getJSONObject(jo, "data"), account, passwd);
                    loginSuc(false);
                } else if (jo == null) {
                    toast(R.string.t_no_net);
                } else {
                    loginFail(jo);
                }
            }
        });
    }
}
