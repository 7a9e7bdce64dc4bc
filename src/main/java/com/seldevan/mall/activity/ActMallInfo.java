/*
 * Shows the shared BeanMall's name, phone, payment methods, address, position and fees in a form,
 * and saves edits to the server when isCap holds. initView fills the form once from mMall. The
 * location link reads the last known fix into lat and lng, and the top bar's right button runs
 * setMallInfo. setMallInfo checks the name and phone, builds one map with packPayMethod and
 * packFee, and posts it. Only on code 944 are the map's values copied back into mMall and the
 * screen closed with RESULT_OK.
 */
package com.seldevan.mall.activity;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.constants.PayMethod;
import com.seldevan.mall.utils.MyProperUtil;
import com.bianbiangou.mall.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

public final class ActMallInfo extends BaseAct implements PayMethod {
	@InjectView(id = R.id.ami_wtb)
	private WdTopBar wtb;
	
	//基本信息
	@InjectView(id = R.id.ami_et_name)
	private EditText etName;
	@InjectView(id = R.id.ami_et_tel)
	private EditText etTel;
	//付款方式
	@InjectView(id = R.id.ami_cb_ali)
	private CheckBox cbAli;
	@InjectView(id = R.id.ami_cb_wechat)
	private CheckBox cbWechat;
	@InjectView(id = R.id.ami_cb_self)
	private CheckBox cbSelf;
	@InjectView(id = R.id.ami_cb_offline)
	private CheckBox cbOffline;
	@InjectView(id = R.id.ami_cb_card)
	private CheckBox cbCard;
	@InjectView(id = R.id.ami_cb_org_buy)
	private CheckBox cbOrgBuy;
	//物流地址
	@InjectView(id = R.id.ami_et_addr)
	private EditText etAddr;
	@InjectView(click = "onClickCallback", id = R.id.ami_tv_get_latlng)
	private TextView tvGetLatLng;
	@InjectView(id = R.id.ami_tv_latlng)
	private TextView tvLatLng;
	//版务费用
	@InjectView(id = R.id.mi_et_radio)
	private EditText etFeeRadio;
	@InjectView(id = R.id.mi_et_base)
	private EditText etFeeBase;
	//区域合作
	@InjectView(id = R.id.ami_v_tax)
	private View vTax;
	@InjectView(id = R.id.ami_v_bbg_tax)
	private View vBbgTax;
	@InjectView(id = R.id.mi_tv_tax_bbg)
	private TextView tvTaxBBG;
	
	public BeanMall mMall;
	
	/**
	 * The position to send. Both fields start at 0 and are set from mMall or from a location fix,
	 * each time followed by showLatlng, whose text setMallInfo checks before sending them.
	 */
	private double lat, lng;
	
	public ActMallInfo() {
		mMall = BeanMall.getIns();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mall_info);
		
		initView();
	}
	
	private void initView(){
		// The save button is wired only when isCap holds; otherwise the form is shown but nothing
		// here sends it.
		if(mMall.isCap()){
			wtb.setOnClickListenerRight(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMallInfo();
				}
			});
		}
		
		etName.setText(mMall.getName());
		etTel.setText(mMall.getTel());
		
		showPayMethod();//显示付款方式

		vTax.setVisibility(View.VISIBLE);
		
		//物流
		etAddr.setText(mMall.getAddr());
		// Without a stored latitude tvLatLng stays empty, so no position is sent unless a fix is
		// read.
		if (mMall.getLat() != null) {
			lat = mMall.getLat();
			lng = mMall.getLng();
			showLatlng();
		} 
		
		MyUtils.showRealValue(etFeeBase, mMall.getFeeBase());
		etFeeRadio.setText(mMall.getFeeRadioForShow());
	}
	
	private void showLatlng(){
		tvLatLng.setText(lat + "," + lng);
	}

	/**
	 * Returns false with a toast when the percentage is over 100, which stops setMallInfo before
	 * anything is posted. The field holds a percentage and the map holds a fraction: "12.5"
	 * becomes 0.125 before MyUtils.round3. An empty field adds no key, so taxRadio or taxBase can
	 * be absent.
	 */
	private boolean packFee(Map<String, Object> map){
		// 添加版务费用
		String sFeeRadio = etFeeRadio.getText().toString().trim();
		if (MyUtils.notEmpty(sFeeRadio)) {
			if(Float.valueOf(sFeeRadio) > 100){
				Toast.makeText(this, R.string.t_tax_too_large, Toast.LENGTH_SHORT).show();
				return false;
			}
			map.put("taxRadio", MyUtils.round3(Float.valueOf(sFeeRadio)/100.0F));
		}
		Integer iFeeBase = MyUtils.getIntValue(etFeeBase);
		if(iFeeBase != null){
			map.put("taxBase", iFeeBase);
		}
		return true;
	}
	
	/**
	 * Each checkbox is ticked when MyUtils.and finds its PayMethod flag in the stored int.
	 */
	private void showPayMethod(){
		int payMethod = mMall.getPayMethod();
		cbAli.setChecked(MyUtils.and(payMethod, PAYMETHOD_ZHIFUBAO));
		cbWechat.setChecked(MyUtils.and(payMethod, PAYMETHOD_WECHAT));
		cbSelf.setChecked(MyUtils.and(payMethod, PAYMETHOD_SELF));
		cbOffline.setChecked(MyUtils.and(payMethod, PAYMETHOD_OFFLINE));
		cbCard.setChecked(MyUtils.and(payMethod, PAYMETHOD_CARD));
		cbOrgBuy.setChecked(MyUtils.and(payMethod, PAYMETHOD_ORG_BUY));
	}
	
	/**
	 * Rebuilds the int by OR-ing one flag per ticked box. For example, wechat and card ticked give
	 * PAYMETHOD_WECHAT | PAYMETHOD_CARD, and with no box ticked 0 is sent.
	 */
	private void packPayMethod(Map<String, Object> map){
		int payMethod = 0;
		if(cbWechat.isChecked()){
			payMethod = PAYMETHOD_WECHAT;
		}
		if(cbAli.isChecked()){
			payMethod |= PAYMETHOD_ZHIFUBAO;
		}
		if(cbSelf.isChecked()){
			payMethod |= PAYMETHOD_SELF;
		}
		if(cbOffline.isChecked()){
			payMethod |= PAYMETHOD_OFFLINE;
		}
		if(cbCard.isChecked()){
			payMethod |= PAYMETHOD_CARD;
		}
		if(cbOrgBuy.isChecked()){
			payMethod |= PAYMETHOD_ORG_BUY;
		}
		map.put("payMethod", payMethod);
	}

	public void onClickCallback(View v){
		switch (v.getId()) {
		case R.id.ami_tv_get_latlng:
			// GPS first, then network, as ActRegistNext.getPosition picks its provider.
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			List<String> providers = lm.getProviders(true);
			String provider = providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
					: providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
			if (provider == null) {
				toast(R.string.t_no_location_provider);
				break;
			}
			// The last known fix can be null; then lat, lng and the shown text keep their old
			// values and no message appears.
			Location fix = lm.getLastKnownLocation(provider);
			if (fix != null) {
				lat = fix.getLatitude();
				lng = fix.getLongitude();
				showLatlng();
			}
			break;
		}
	}
	
	/**
	 * The name and phone checks run first, and a failure returns with a toast before any map is
	 * built.
	 */
	private void setMallInfo(){
		String name = etName.getText().toString().trim();
		if(MyUtils.isEmpty(name)){
			toast(R.string.mi_t_name_is_null);
			return;
		}
		
		String tel = etTel.getText().toString().trim();
		if(!MyUtils.isPhonenum(tel)){
			toast(R.string.t_tel_illegal);
			return;
		}
		
		Map<String, Object> map = new HashMap<>();
		map.put("id", mMall.getId());
		map.put("name", name);
		map.put("tel", tel);
		
		// A position is sent once it is shown, as ActRegistNext sends lng/lat only with a fix.
		if (tvLatLng.length() > 0) {
			map.put("lat", lat);
			map.put("lng", lng);
		}
		packPayMethod(map);
		if (!packFee(map)) {
			return;
		}
		
		final String url = MyProperUtil.getUrl(this, "set_mall_info");
		DhNet dhNet = new DhNet(url, MyUtils.packPostData(map));
		dhNet.doPost(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				int code = JSONUtil.getInt(response.jSON(), "code"); // 返回状态码
				// mMall takes the values that were sent; keys left out of the map, such as
				// taxRadio or lat, come back from map.get as null.
				if(944 == code){
					mMall.setName((String) map.get("name"));
					mMall.setTel((String) map.get("tel"));
					mMall.setPayMethod((Integer) map.get("payMethod"));
					mMall.setFeeRadio((Float) map.get("taxRadio"));
					mMall.setFeeBase((Integer)map.get("taxBase"));
					mMall.setLat((Double) map.get("lat"));
					mMall.setLng((Double) map.get("lng"));
						
					// The result is set before finish so the caller receives RESULT_OK; the
					// server's message is toasted after that.
					setResult(RESULT_OK);
					finish();
					Toast.makeText(ActMallInfo.this, JSONUtil.getString(response.jSON(), "message"), Toast.LENGTH_SHORT).show();
				} 
			}
		});
		
	}
}
