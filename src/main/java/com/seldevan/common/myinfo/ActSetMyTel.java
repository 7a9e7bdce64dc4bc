/*
 * Lets the signed-in user change their phone number. On create it shows the tel stored in the
 * current login's user row. The top bar's right button checks the typed number with
 * MyUtils.isPhonenum and posts it with the user's uid to user/set_tel. Only a success reply writes
 * it locally, shows it and clears the field; any other reply toasts its msg.
 */
package com.seldevan.common.myinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgApplication;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.DBBase;
import com.seldevan.common.util.MainDOBase;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改当前用户的联系电话：显示本地保存的电话，保存时提交服务器，成功后存入本地并显示。
 */
public class ActSetMyTel extends BaseAct {

    private TextView tvTel;
    private EditText etTel;
    private DBMyTel db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_set_my_tel);
        tvTel = (TextView) findViewById(R.id.csmt_tv_tel);
        etTel = (EditText) findViewById(R.id.csmt_et_tel);
        db = new DBMyTel(this);
        // getTel gives null when no matching row exists, and a TextView shows null as empty text.
        tvTel.setText(db.getTel());
        ((WdTopBar) findViewById(R.id.csmt_wtb)).setOnClickListenerRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTel();
            }
        });
    }

    private void setTel() {
        // Only outer spaces are trimmed; inner spaces reach isPhonenum and make it refuse the
        // number.
        final String tel = etTel.getText().toString().trim();
        if ("".equals(tel)) {
            toast(R.string.t_tel_null);
            return;
        }
        if (!MyUtils.isPhonenum(tel)) {
            toast(R.string.t_tel_illegal);
            return;
        }
        NetBbg.postBbgUi(new NetBbg.PostBbg() {
            @Override
            public String urlPath() {
                return "user/set_tel";
            }

            @Override
            public Map<String, Object> request() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("uid", BbgApplication.getConfig().getMainDO().getUid());
                map.put("tel", tel);
                return map;
            }

            @Override
            public void response(JSONObject jo) {
                if (NetBbg.isSuc(jo)) {
                    // The local row changes only after the server accepted the number, so a
                    // refused number is never stored locally.
                    db.setTel(tel);
                    tvTel.setText(tel);
                    etTel.setText("");
                    toast(R.string.t_set_suc);
                } else {
                    // BbgJSONUtil.getString returns null here for a null reply (no connection) or
                    // a reply without msg.
                    Toast.makeText(ActSetMyTel.this, BbgJSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** 当前登录用户在本地 user 表中的电话 */
    private static final class DBMyTel extends DBBase {
        /**
         * uid, main id and host id, in the order of the three placeholders both queries use; fixed
         * when the instance is built, so a later login change is not seen by it.
         */
        private final String[] args;

        DBMyTel(Context context) {
            super(context);
            MainDOBase main = BbgApplication.getConfig().getMainDO();
            args = new String[]{Long.toString(main.getUid()), Long.toString(main.getId()),
                    Short.toString(BbgApplication.getConfig().getHostId())};
        }

        String getTel() {
            Cursor cur = dbm.rawQuery("select tel from user where uid=? and fk=? and host_id=?", args);
            // Only the first matching row is read; null when there is none.
            String tel = cur.moveToFirst() ? cur.getString(0) : null;
            cur.close();
            return tel;
        }

        void setTel(String tel) {
            ContentValues cv = new ContentValues();
            cv.put("tel", tel);
            // The affected-row count is not used, so a missing row goes unnoticed here.
            dbm.update("user", cv, "uid=? and fk=? and host_id=?", args);
        }
    }
}
