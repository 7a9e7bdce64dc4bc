/*
 * Login screen built on ActLoginBase, which asks it for the login path and calls back with the
 * outcome. On success it binds a JPush alias built from BeanMall's id and opens ActMain. On
 * failure code 942 it offers registration, asks for a number in a second dialog, looks up an id
 * with a GET request and, on code 24, opens ActRegist or ActRegistNext with that id. registJpush
 * retries the alias binding after failures, up to nine attempts in all.
 */
package com.seldevan.mall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.seldevan.common.activity.ActLoginBase;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.utils.MyProperUtil;
import com.bianbiangou.mall.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public final class ActLogin extends ActLoginBase {

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected String getUrlLogin() {
		return "mall/mallLogin";
	}

	@Override
	protected void loginFail(JSONObject response) {
		// A response without "code" reads as 0 and so falls through to the message toast.
		int custCode = BbgJSONUtil.getInt(response, "code", 0);
		if (942 == custCode) {
			showDialogRegist();
		} else {
			Toast.makeText(this, BbgJSONUtil.getString(response, "msg"), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void loginSuc(boolean isAutoLogin){
		// Starts the retry chain at 0; the binding result arrives later through the callback, so
		// ActMain opens without waiting for it.
		registJpush(0);
		Intent it = new Intent(this, ActMain.class);
		it.putExtra("isAutoLogin", isAutoLogin);
		startActivity(it);
		// finish takes the login screen off the back stack, so Back from ActMain does not return
		// here.
		finish();
	}

	private void showDialogRegist() {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_alert).setMessage(R.string.lg_dm_regist).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showDialogMarketter();
					}

				}).create().show();
	}

	private void showDialogMarketter() {
		final EditText etMno = new EditText(this);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.lg_d_mno).setView(etMno).setPositiveButton(R.string.confirm, null)
				.setNegativeButton(R.string.cancel, null).create();
		dialog.show();
		// The button listener is replaced only after show, since getButton returns null before
		// that; unlike the stock listener, this one leaves the dialog open on empty input.
		Button btConfirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mno = etMno.getText().toString().trim();
				if ("".equals(mno)) {
					toast(R.string.lg_t_mno);
					return;
				}
				rqGetMarketterId(mno, dialog);
			}
		});
	}

	private void rqGetMarketterId(String mno, final AlertDialog dialogMarketter) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", mno);
		String url = MyProperUtil.getUrl(this, "get_marketter_id");
		new DhNet(url,map).doGet(new NetTask(this){

			@Override
			public void doInUI(Response response, Integer transfernum) {
				int custCode = BbgJSONUtil.getInt(response.jSON(), "code", 0);
				// Only code 24 dismisses the number dialog, so on any other code the user sees the
				// message and can correct the number.
				if (24 == custCode) {
					dialogMarketter.dismiss();
					// uid 0 picks ActRegist, any other uid ActRegistNext.
					Class<?> cls = AppContext.uid == 0 ? ActRegist.class : ActRegistNext.class;
					Intent it = new Intent(ActLogin.this, cls);
					// The id from "data", or 0 when absent, is passed under the extra key "1".
					it.putExtra("1", BbgJSONUtil.getLong(response.jSON(), "data", 0L));
					ActLogin.this.startActivityForResult(it, 0);
				}
				else{
					Toast.makeText(ActLogin.this, BbgJSONUtil.getString(response.jSON(), "msg"), Toast.LENGTH_SHORT).show();
				}	
			}
			
		});
	}
	
	
//	注册极光推送
	private void registJpush(final int num){			//num 为重试次数，达到 9 次后不再设置
		if (num < 9){							
			if(NetBbg.isConnected(this)){		//有网络连接才设置jpush，否则一分钟后重试
				TagAliasCallback mAliasCallback = new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
						// Each retry passes num + 1, so calls with num 0 to 8 make at most nine
						// setAliasAndTags attempts and num 9 does nothing; code 0 ends the chain.
						switch (code) {
						case 0:
							break;
						
						// For 6002 the retry is immediate when online, otherwise after 60 s; every
						// other nonzero code waits 60 s.
						case 6002:
							if (NetBbg.isConnected(getApplicationContext())) {
								registJpush(num + 1);
							} else {
								new Handler() {
									@Override
									public void handleMessage(Message msg) {
										registJpush(num + 1);
									}

								}.sendEmptyMessageDelayed(0, 60 * 1000);
							}
							break;
						default:
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									registJpush(num + 1);
								}

							}.sendEmptyMessageDelayed(0, 60 * 1000);
							break;
						}
					}
				};
				// The alias comes from the app config applied to BeanMall's id; tags are passed as
				// null.
				String alias = AppContext.config.getJpushAlias(BeanMall.getIns().getId());
				JPushInterface.setAliasAndTags(getApplicationContext(), alias,null, mAliasCallback);
			}
			else{
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						registJpush(num + 1);
					}
				}.sendEmptyMessageDelayed(0, 60 * 1000);
			}
		}
	}
	
}
