/*
 * Collects a username and the password twice, checks them locally, then posts them for
 * registration and acts on the response code. Success stores the new user id and opens
 * ActRegistNext, passing on the market id extra this screen was started with; the existing-account
 * code offers a dialog to leave. When the network task reports no connection, netHandler re-runs
 * register after a delay until AppContext.NET_REQUEST_MAX_COUNT retries are used, then resets the
 * count and closes the progress dialog.
 */
package com.seldevan.mall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.utils.MyProperUtil;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

public class ActRegist extends BaseAct {
	/** 用户输入框 */
	@InjectView(id = com.bianbiangou.mall.R.id.id_register_username)
	private EditText etUsername;
	/** 密码输入框 */
	@InjectView(id = com.bianbiangou.mall.R.id.id_register_password)
	private EditText etPassword;
	/** 再次输入框 */
	@InjectView(id = com.bianbiangou.mall.R.id.id_register_repassword)
	private EditText etRePassword;

	/** 注册按钮 */
	@InjectView(id = com.bianbiangou.mall.R.id.id_register, click = "onClickCallBack")
	private Button btnRegister;

	/**
	 * Created anew on each submission and closed after any response code or when retries run out.
	 */
	private DialogProgressBbg dialog;

	private int netRequestCount = 0;
	/**
	 * Message 1 re-runs register, which re-reads the fields and posts again; any connected result
	 * resets the count. Example with a maximum of 3: retries 1 to 3 run, and the fourth no-network
	 * callback toasts and stops.
	 */
	private Handler netHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (netRequestCount < AppContext.NET_REQUEST_MAX_COUNT) {
				netRequestCount++;
				switch (msg.what) {
				case 1:
					register();
					break;

				}
			} else {
				netRequestCount = 0;
				toast(R.string.t_no_net);
				dialog.dismiss();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.bianbiangou.mall.R.layout.activity_register);
	}

	public void onClickCallBack(View view) {
		register();
	}

	/**
	 * Gets already trimmed text, so input of only spaces counts as empty.
	 */
	private boolean isNull(String contCur, EditText etCur,int msgError) {
		if (contCur.equals("")) {
			etCur.requestFocus();
			toast(msgError);
			return true;
		}
		return false;
	}

	/**
	 * 提交注册请求
	 */

	public void register() {
		/** 用户输入框 */
		String username = etUsername.getText().toString().trim();
		if (isNull(username, etUsername,com.bianbiangou.mall.R.string.t_account_null)) {
			return;
		}

		/** 密码输入框 */
		String passwd = etPassword.getText().toString().trim();
		if (isNull(passwd, etPassword,R.string.t_passwd_null)) {
			return;
		}

		/** 再次输入框 */
		String rePasswd = etRePassword.getText().toString().trim();

		// Runs only after both required fields pass; no request is sent on a mismatch.
		if (!rePasswd.equals(passwd)) {
			toast(com.bianbiangou.mall.R.string.t_repasswd_unsame);
			return;
		}

		dialog= new DialogProgressBbg( this, com.bianbiangou.mall.R.string.cpd_msg_regist);
		// 提交服务器进行注册
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", username);
		map.put("passwd", passwd);
		map.put("confirmPwd", rePasswd);
		map.put("cercodeValue", "YOUR_CERCODE_VALUE");
		map.put("cercodeKey", "bbg-cercode");

		String url = MyProperUtil.getUrl(this, "user_regist");
		DhNet request = new DhNet(url, MyUtils.packPostData(map));
		request.doPost(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				int code = JSONUtil.getInt(response.jSON(), "code");
				// Codes 1 and 728 both count as success; 85 and 86 show the server's message; any
				// other code only closes the dialog below.
				switch (code) {
				// 成功注册
				case 1:
				case 728:
					toast(com.bianbiangou.mall.R.string.register_success);
					// ActRegistNext later sends this value as uid.
					AppContext.uid = JSONUtil.getLong(response.jSON(), "data");
					/** 主营市场id */
					Intent intentRegNext = new Intent(ActRegist.this, ActRegistNext.class);
					// Forwards the market id, or 0 when this screen got no such extra.
					intentRegNext.putExtra(ActRegistNext.INTENT_EXTRA_MID, getIntent()
							.getLongExtra(ActRegistNext.INTENT_EXTRA_MID, 0));
					startActivity(intentRegNext);
					finish();
					break;
				// 账户名已存在
				case 7:
					AlertDialog.Builder builder = new AlertDialog.Builder( ActRegist.this);
					builder.setMessage(com.bianbiangou.mall.R.string.dialog_register_user_exist);

					// 返回登陆界面
					builder.setNegativeButton(com.bianbiangou.mall.R.string.dialog_register_login,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
					// 留在注册界面
					builder.setPositiveButton(com.bianbiangou.mall.R.string.confirm, null);

					builder.create();
					builder.show();

					break;
					
				case 85:
				case 86:
					Toast.makeText(ActRegist.this, JSONUtil.getString(response.jSON(), "message"),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				ActRegist.this.dialog.dismiss();
			}

			@Override
			public void transfer(Response response, Integer what) {
				super.transfer(response, what);
				// Any result other than no network resets the retry count.
				if (what == AppContext.CODE_NO_NET) {
					netHandler.sendEmptyMessageDelayed(1, AppContext.NET_REQUEST_DELAY);
				} else {
					netRequestCount = 0;
				}
			}
		});
	}
}
