/*
 * A settings tab with three buttons: changing the ring, switching account through
 * AppContext.config.loginOut, and binding WeChat. Views and click routing are injected in
 * onActivityCreated, and onDestroyView calls EventInjectUtil.unInject.
 */
package com.seldevan.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevan.mall.activity.ActChangeRing;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.hr.ActBindWx;
import com.bianbiangou.mall.R;

import net.duohuo.dhroid.eventbus.EventInjectUtil;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * <p/>
 * 功能模块：设置
 */
public final class MainTab04 extends Fragment {

	@InjectView(click = "onClickCallback", id = R.id.mt4_bt_change_ring)
	private TextView btChangeRing;
	@InjectView(click = "onClickCallback", id = R.id.mt4_bt_switch_account)
	private TextView btSwitchAccount;
	@InjectView(click = "onClickCallback", id = R.id.mt4_bt_bind_wx)
	private TextView btBindWx;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_04, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The annotations route the three buttons' clicks to onClickCallback by name.
		InjectUtil.inject(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventInjectUtil.unInject(this);
	}

	public void onClickCallback(View view) {
		switch (view.getId()) {
		case R.id.mt4_bt_change_ring:
			startActivity(new Intent(getContext(), ActChangeRing.class));
			break;
		case R.id.mt4_bt_switch_account:
			// Switching account is handed to loginOut along with the hosting activity.
			AppContext.config.loginOut(getActivity());
			break;
		case R.id.mt4_bt_bind_wx:
			// Passes SOURCE_HR as the source and the current AppContext.uid as extras to
			// ActBindWx.
			startActivity(new Intent(getContext(), ActBindWx.class)
					.putExtra(ActBindWx.INTENT_NAME_SOURCE, ActBindWx.SOURCE_HR)
					.putExtra(ActBindWx.INTENT_NAME_UID, AppContext.uid));
			break;
		default:
			break;
		}
	}
}
