/*
 * Shows the order tab: a top bar and four paged lists, built from LogicNew (new and handled) and
 * LogicFinal (cancel and finish), with tab titles from the tab_order string array. Views are
 * injected once the activity exists. The pages are then built, and the fragment registers with
 * MyReceiver for order events. It unregisters when its view is destroyed. Each incoming event
 * makes the matching logic objects request their lists again.
 */
package com.seldevan.mall.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.adapter.AdapterPagerView;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.receiver.MyReceiver;
import com.seldevan.mall.stat.ActStat;
import com.bianbiangou.mall.R;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public final class FgOrder extends Fragment implements MyReceiver.HandlerNewOrder, OrderStatusNew {
	@InjectView(id = R.id.mt1_wtb)private WdTopBar wtb;
	@InjectView(id = R.id.mt1_tabs)private TabLayout mOrderTab;
    @InjectView(id = R.id.mt1_vp) private ViewPager mViewPager;

	private BeanMall mMall = BeanMall.getIns();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.main_tab_01, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Injection must run before initTabLayout, which uses the injected views.
		InjectUtil.inject(this);

		initTabLayout();
		MyReceiver.setHandlerNewOrder(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyReceiver.setHandlerNewOrder(null);
	}

	private void initTabLayout() {
		wtb.setGoneBack();
		wtb.setText(R.string.tab_order);

		// The stat button is added only when the mall has permission 1.
		if(mMall.hasPerm(1)){
			wtb.setTextRight(R.string.stat, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getContext(), ActStat.class));
				}
			});
		}

		Context mContext = getContext();
		ListView lvFinish = new ListView(mContext);
		ListView lvCancel = new ListView(mContext);

		LogicFinal.getInsFinish(mContext).bindView(lvFinish);
		LogicFinal.getInsCancel(mContext).bindView(lvCancel);
		View vNew = LogicNew.getInsNew(mContext).bindView(this);
		View vHandled = LogicNew.getInsHandled(mContext).bindView(this);


		// Page positions here line up with the tab_order titles passed alongside them.
		View[] viewList = new View[] { vNew, vHandled, lvCancel, lvFinish };
		AdapterPagerView adapterPage = new AdapterPagerView(viewList, getResources().getStringArray(R.array.tab_order));
		mOrderTab.setTabsFromPagerAdapter(adapterPage);

		mViewPager.setAdapter(adapterPage);
		mOrderTab.setTabGravity(TabLayout.GRAVITY_FILL);
		mOrderTab.setupWithViewPager(mViewPager);
	}

	@Override
	public void handlerNewOrder(Long id, int type, short payStatus) {
		// Any new-order event reloads the new list through rqGetOrderList(0); id, type and
		// payStatus are not read.
		LogicNew.getInsNew(getContext()).rqGetOrderList(0);
	}

	@Override
	public void handleOrderCancel(Long orderId) {
		// Both the new and the handled lists reload; orderId is not read.
		LogicNew.getInsNew(getContext()).rqGetOrderList(0);
		LogicNew.getInsHandled(getContext()).rqGetOrderList(0);
	}
}
