/*
 * Shows the orders of one group-buy point, optionally narrowed to one worker, in two ViewPager
 * tabs, one per order status. Each tab is a RefreshListViewOrder that requests its first page as
 * soon as it is built. Later pulls go through MyOnRefreshListener, which asks for the next page at
 * the view's offset until hasMore is false. Only responses with code 181 are parsed, and
 * updateData appends them, clearing the list first on a refresh.
 */
package com.seldevan.mall.orgBuy;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.adapter.AdapterPagerView;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.hr.BeanWorker;
import com.seldevan.mall.utils.MyProperUtil;
import com.seldevan.mall.widget.RefreshListViewOrder;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.view.PullToRefreshBase;

import org.json.JSONArray;

/** 某个团点（可选某个员工）的订单列表 */
final public class ActOrder extends BaseAct {
	/**
	 * Status values sent as the "status" parameter, one per tab.
	 */
	final int TAB_STATUS_NORMAL = 0;
	final int TAB_STATUS_CANCEL = 7;

	/** 员工在团点员工列表中的位置，-1 表示不限员工 */
	static final String INTENT_EXTRA_POIS_WORKER = "B";
	final int PAGE_SIZE = 10;
	public BeanMall mMall = BeanMall.getIns();
	@InjectView(id = R.id.mt1_wtb)
	private WdTopBar _wtb;
	/** 团点对象 */
	private BeanOrgBuy _orgBuy;
	/**
	 * Null when no worker is chosen; then no uid filter is sent, so the tab lists the whole
	 * point's orders.
	 */
	private BeanWorker _worker;
	@InjectView(id = R.id.mt1_vp)
	private ViewPager mViewPager;
	@InjectView(id = R.id.mt1_tabs)
	private TabLayout mOrderTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_01);

		_orgBuy = mMall.getListOrgBuy().get(getIntent().getIntExtra("A", 0));
		// -1 means all workers. Any value from 0 up must be a valid index in the point's worker
		// list, and the title then adds that worker's name.
		int posiWorker = getIntent().getIntExtra(INTENT_EXTRA_POIS_WORKER, -1);
		if (posiWorker > -1) {
			_worker = _orgBuy.getListWorker().get(posiWorker);
			_wtb.setText(new StringBuilder(_orgBuy.getName()).append(" - ").append(_worker.getName()));
		} else {
			_wtb.setText(_orgBuy.getName());
		}

		initView();
	}

	/** 布局界面，添加 TAB 和 ViewPager */
	private void initView() {
		// Normal orders come first and cancelled orders second, which is the order the adapter
		// receives next to the tab_order_org_buy titles.
		View[] viewList = new View[] { //
		getViewOrderList(TAB_STATUS_NORMAL), /** 正常订单 */
		getViewOrderList(TAB_STATUS_CANCEL), /** 取消订单 */
		};
		AdapterPagerView mOrderPageViewAdapter = new AdapterPagerView(viewList, getResources().getStringArray(R.array.tab_order_org_buy));
		mOrderTab.setTabsFromPagerAdapter(mOrderPageViewAdapter);
		mViewPager.setAdapter(mOrderPageViewAdapter);
		mOrderTab.setTabGravity(TabLayout.GRAVITY_FILL);
		mOrderTab.setupWithViewPager(mViewPager);
	}

	/**
	 * Builds one tab's list and fires its first load at once with refresh and isInit both true, so
	 * the request sends offset 0 and onRefreshComplete is skipped.
	 */
	private RefreshListViewOrder<BeanItemOrder> getViewOrderList(final int status) {
		List<BeanItemOrder> list = new ArrayList<BeanItemOrder>();
		final RefreshListViewOrder<BeanItemOrder> rsVp = new RefreshListViewOrder<BeanItemOrder>(ActOrder.this, list, //
				new AdapterOrder(ActOrder.this, list),//
				2, PAGE_SIZE);
		rsVp.setOnRefreshListener(new MyOnRefreshListener(rsVp, status));

		getOrderList(rsVp, status, true, true);
		return rsVp;
	}

	private void getOrderList(final RefreshListViewOrder<BeanItemOrder> vp, int status, final boolean refresh, final boolean isInit) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sobid", _orgBuy.getSobid());
		if (_worker != null) {
			map.put("uid", _worker.getUid());
		}
		map.put("status", status);
		// A refresh always asks from offset 0; a load-more uses whatever offset the view reports.
		map.put("offset", refresh ? 0 : vp.getOffset());
		map.put("pageSize", vp.pageSize);

		String url = MyProperUtil.getUrl(this, "get_list_org_buy");
		DhNet request = new DhNet(url, map);
		request.doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// Any other code drops the data. On the first load nothing is ended, since no pull
				// is running.
				if (BbgJSONUtil.getInt(response.jSON(), "code").intValue() == 181) {
					JSONArray data = BbgJSONUtil.getJSONArray(response.jSON(), "data");
					List<BeanItemOrder> list = new ArrayList<BeanItemOrder>(data.length());
					for (int i = 0; i < data.length(); i++) {
						list.add(new BeanItemOrder(BbgJSONUtil.getJSONObjectAt(data, i)));
					}
					updateData(vp, list, refresh, isInit);
				} else if (!isInit) {
					// A refused page still ends the pull, so the next pull asks again.
					vp.onRefreshComplete();
				}
			}
		});
	}

	/** 列表默认第一次进来的时候会请求一次数据，之后的请求由这里来处理 */
	private void updateData(RefreshListViewOrder<BeanItemOrder> vp, List<BeanItemOrder> list, boolean refresh, boolean isInit) {
		// The view is reset before adding, so a refresh replaces the rows instead of appending to
		// them.
		if (refresh) {
			vp.reset();
		}
		vp.add(list);
		if (!isInit) {
			/** 第一次进来，别调用 onRefreshComplete，否则 LoadingLayout 显示不出来 */
			vp.onRefreshComplete();
		}
	}

	@Override
	protected void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One listener per tab, holding that tab's view and status so a pull reloads the right list.
	 */
	private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener {
		private int status;
		private RefreshListViewOrder<BeanItemOrder> vp;

		MyOnRefreshListener(RefreshListViewOrder<BeanItemOrder> vp, int status) {
			this.status = status;
			this.vp = vp;
		}

		@Override
		public void onRefresh(int pullDirection) {
			// pullDirection is not read, so every pull loads the next page with refresh false.
			// When nothing is left, the listener shows a toast and ends the pull without sending a
			// request.
			if (vp.hasMore()) {
				getOrderList(vp, status, false, false);
			} else {
				toast(R.string.mb01_t_all_data);// 所有数据已加载完毕
				vp.onRefreshComplete();
			}
		}
	}
}
