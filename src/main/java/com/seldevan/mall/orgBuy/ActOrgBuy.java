/*
 * Lists the shop's group-buy points and hosts a switcher for the group-buy pay method. The list is
 * taken from BeanMall when isOrgBuyInited is true. Otherwise it is fetched by shop id, stored in
 * BeanMall and then laid out, so the bill and order screens can index that same list by position.
 */
package com.seldevan.mall.orgBuy;

import android.os.Bundle;
import android.widget.ListView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.constants.PayMethod;
import com.seldevan.mall.widget.WdSwitcher;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

final public class ActOrgBuy extends BaseAct {
	/** 团点列表 */
	private List<BeanOrgBuy> _listOrgBuy;
	/** 团点 Adapter */
	private AdapterOrgBuy _adapterOrgBuy;
	@InjectView(id = R.id.asob_lv)
	private ListView lv;
	public BeanMall mMall = BeanMall.getIns();
	@InjectView(id = R.id.asob_ws)
	private WdSwitcher ws;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_org_buy);

		// The switcher is set up whether or not the list is already held by the mall.
		initView();
		if (mMall.isOrgBuyInited()) {
			initOrgBuy();
		} else {
			// net bbg
			rqGetList();
		}
	}

	private void initView() {
		ws.setOnSwitchListener(new WdSwitcher.OnSwitchListener() {
			@Override
			public boolean hasFunctionCur() {
				return mMall.hasFunctionOrgBuy();
			}

			@Override
			public int getFunctionType() {
				return WdSwitcher.FUNCTION_TYPE_PAY_METHOD;
			}

			@Override
			public int getTag() {
				return PayMethod.PAYMETHOD_ORG_BUY;
			}

			@Override
			public void optSuc(JSONObject data) {
				// The server's "data" int, or 0 when it is absent, becomes the mall's pay method.
				mMall.setPayMethod(BbgJSONUtil.getInt(data, "data", 0));
			}
		});
	}

	/** 布局团点列表 */
	private void initOrgBuy() {
		_listOrgBuy = mMall.getListOrgBuy();
		_adapterOrgBuy = new AdapterOrgBuy(this, _listOrgBuy);
		lv.setAdapter(_adapterOrgBuy);
	}

	/** 网络获取团点列表，成功后布局团点列表 */
	private void rqGetList() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				// A failed response leaves the list without an adapter.
				if (NetBbg.isSuc(jo)) {
					JSONArray data = BbgJSONUtil.getJSONArray(jo, "data");
					List<BeanOrgBuy> list = new ArrayList<BeanOrgBuy>(data.length());
					for (int i = 0; i < data.length(); i++) {
						list.add(new BeanOrgBuy(BbgJSONUtil.getJSONObjectAt(data, i)));
					}

					// The list is stored before initOrgBuy runs, because initOrgBuy reads it back
					// from the mall.
					mMall.setListOrgBuy(list);
					initOrgBuy();
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("mer/get_org_buy_list").//
						append("?sid=").append(mMall.getId()).//
						append("&stype=").append(AppContext.RQ_TYPE);
			}
		});
	}
}
