/*
 * Shows the bill list of one group-buy point, picked by position from the shared BeanMall list.
 * init reads the position, sets the title and then either lays out the bills the point already
 * holds or, when isInitedBill is false, fetches them. A fetched list is stored on the point and
 * then laid out from there.
 */
package com.seldevan.mall.orgBuy;

import com.seldevan.common.activity.BaseActLv;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 团点账单 */
public class ActBill extends BaseActLv {
	public BeanMall mMall = BeanMall.getIns();
	/** 团点对象 */
	private BeanOrgBuy _orgBuy;
	/** 账单列表 */
	private List<BeanItemBill> _listBill;
	/** 账单 Adapter */
	private AdapterBill _adapterBill;

	@Override
	protected void init() {
		// The position comes from extra "A" and falls back to 0, so the caller must pass an index
		// that is valid in the mall's list.
		_orgBuy = mMall.getListOrgBuy().get(getIntent().getIntExtra("A", 0));

		initView();
	}

	private void initView() {
		wtb.setText(_orgBuy.getName());

		if (_orgBuy.isInitedBill()) {
			initBill();
		} else {
			// net bbg
			rqGetBill();
		}
	}

	/** 网络获取账单，成功后布局账单列表 */
	private void rqGetBill() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				// On a failed response no adapter is set and the list stays empty.
				if (NetBbg.isSuc(jo)) {
					JSONArray data = BbgJSONUtil.getJSONArray(jo, "data");
					List<BeanItemBill> list = new ArrayList<BeanItemBill>(data.length());
					for (int i = 0; i < data.length(); i++) {
						list.add(new BeanItemBill(BbgJSONUtil.getJSONObjectAt(data, i)));
					}
					_orgBuy.setListBill(list);
					initBill();
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("mer/get_org_buy_bill").//
						append("?sobid=").append(_orgBuy.getSobid()).//
						append("&stype=").append(AppContext.RQ_TYPE);
			}
		});
	}

	/** 布局账单列表 */
	private void initBill() {
		_listBill = _orgBuy.getListBill();
		_adapterBill = new AdapterBill(this, _listBill);
		lv.setAdapter(_adapterBill);
	}
}
