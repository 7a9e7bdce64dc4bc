/*
 * Second registration step: collects a shop name and phone number, adds the device position once
 * one is known, and posts them with the stored user id and the forwarded market id to open a shop.
 * The position comes from the system location service, first from the last known fix and then from
 * updates; each fix is stored in longitude and latitude and shown on screen. The fields go out as
 * one JSON string under data, and a no-network result is retried after a delay through mHandler.
 * Code 945 closes the screen; every response's message is shown as a toast.
 */
package com.seldevan.mall.activity;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.utils.MyProperUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * 提交商城基本信息拦
 */
public final class ActRegistNext extends BaseAct {
	/** 跳转时，提供主营市场编号 */
	static final String INTENT_EXTRA_MID = "1";

	/** 商铺名 */
	@InjectView(id = com.bianbiangou.mall.R.id.act_register_next_name)
	private EditText etName;

	/** 手机号 */
	@InjectView(id = com.bianbiangou.mall.R.id.arn_et_tel)
	private EditText etTel;

	/** 申请 */
	@InjectView(id = com.bianbiangou.mall.R.id.act_register_next_apply, click = "onClickCallBack")
	private Button btApply;

	/** 纬度 */
	@InjectView(id = com.bianbiangou.mall.R.id.act_register_next_latitude)
	private TextView tvLatitude;

	/** 经度 */
	@InjectView(id = com.bianbiangou.mall.R.id.act_register_next_longitude)
	private TextView tvLongitude;

	/** 位置管理器 */
	private LocationManager locationManager;

	/** 经纬度 */
	private Double longitude, latitude;

	/** 定位提供 */
	private String locationProvider;

	/** 信息是否上传 */
	private boolean isUploadLocation = true;

	/** 无可用定位提供者的次数 */
	private int noProviderCount = 0;
	/** 输入法管理 */
	private InputMethodManager imm;

	/**
	 * The count rises before the check, so with a maximum of 3 only two retries run: the third
	 * no-network callback reaches 3, toasts and resets to 0.
	 */
	private int netRequestCount = 0;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			netRequestCount++;
			if (netRequestCount < AppContext.NET_REQUEST_MAX_COUNT) {
				switch (msg.what) {
				case 2:
					apply();
					break;

				}
			} else {
				netRequestCount = 0;
				toast(R.string.t_no_net);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.bianbiangou.mall.R.layout.act_regist_next);
		// Runs before getPosition, which may write to the coordinate views at once.
		InjectUtil.inject(this);
		imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		getPosition();
	}

	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case com.bianbiangou.mall.R.id.act_register_next_apply:
			apply();
			break;
		}
	}

	/**
	 * 提交商城信息
	 * */
	private void apply() {

		String name = etName.getText().toString().trim();
		// On an empty name, focus moves to the field and the soft keyboard is opened before the
		// toast.
		if (MyUtils.isEmpty(name)) {
			// 商铺名为空
			etName.requestFocus();
			imm.showSoftInput(etName, 0);
			toast(com.bianbiangou.mall.R.string.t_shop_name_null);
			return;
		}

		String tel = etTel.getText().toString().trim();
		// Phone validity is decided by MyUtils.isPhonenum; unlike the name check, focus is not
		// moved.
		if (!MyUtils.isPhonenum(tel)) {
			// 手机号非法
			toast(com.bianbiangou.mall.R.string.t_tel_illegal);
			return;
		}

		// 提交
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", AppContext.uid);
		map.put("name", name);
		map.put("tel", tel);
		// Market id forwarded by ActRegist, or 0 when missing.
		map.put("marketterId", getIntent().getLongExtra(INTENT_EXTRA_MID, 0));

		// savePosition sets both coordinates together, so checking longitude covers latitude;
		// without a fix no position is sent.
		if (longitude != null) {
			map.put("lng", longitude);
			map.put("lat", latitude);
		}
		marketterOpenShop(map);
	}

	/**
	 * 商铺开户
	 */
	private void marketterOpenShop(Map<String, Object> map) {

		// The whole field map becomes a single JSON string sent as the one form field data.
		JSONObject json = new JSONObject(map);
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("data", json.toString());
		String url = MyProperUtil.getUrl(this, "mall_regist");
		DhNet dhNet = new DhNet(url, m);
		dhNet.doPostInDialog(getResources().getString(com.bianbiangou.mall.R.string.dialog_network_apply), new NetTask(
				this) {
			@Override
			public void doInUI(Response response, Integer transfor) {
				// The toast after this runs for every code, 945 included.
				if (945 == JSONUtil.getInt(response.jSON(), "code")) {
					finish();
				}
				Toast.makeText(ActRegistNext.this, JSONUtil.getString(response.jSON(), "message"),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void transfer(Response response, Integer what) {
				super.transfer(response, what);
				if (what == AppContext.CODE_NO_NET) {
					mHandler.sendEmptyMessageDelayed(2, AppContext.NET_REQUEST_DELAY);
				} else {
					netRequestCount = 0;
				}
			}
		});
	}

	/**
	 * 由系统获取用户位置
	 */
	private void getPosition() {

		// GPS is preferred over network. With neither enabled, noProviderCount counts the
		// failure and no updates are requested.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		List<String> list = locationManager.getProviders(true);
		if (list.contains(LocationManager.GPS_PROVIDER)) {
			locationProvider = LocationManager.GPS_PROVIDER;
			Log.i("RegisterNextActivity", "location gps = " + noProviderCount);
		} else if (list.contains(LocationManager.NETWORK_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;
			Log.i("RegisterNextActivity", "location network = " + noProviderCount);
		} else {
			Log.i("RegisterNextActivity", "location = " + noProviderCount);
			noProviderCount++;
			return;
		}

		if (isUploadLocation) {
			Location location = locationManager.getLastKnownLocation(locationProvider);
			if (location != null) {
				savePosition(location);
			}
			// Updates are asked for at least 3000 ms and 1 metre apart, each passing through
			// savePosition.
			locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
		}
	}

	LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			savePosition(location);
		}
	};

	private void savePosition(Location location) {
		// Overwrites the earlier fix; apply sends whatever was stored last.
		longitude = location.getLongitude();
		latitude = location.getLatitude();

		// 显示最新的位置坐标
		tvLongitude.setText(longitude + "");
		tvLatitude.setText(latitude + "");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止位置更新
		if (locationManager != null) {
			// Unregisters the listener added in getPosition so fixes stop reaching the views after
			// destruction.
			locationManager.removeUpdates(locationListener);
		}
	}

}
