/*
 * Issues more copies of one coupon. The coupon is found by the position extra that the detail
 * screen forwards, in the mall's shared list. The button checks two counts (per user first, then
 * number of users), posts them, turns the returned ids into links and appends them to the coupon's
 * issued list. It then finishes with RESULT_OK so the detail screen refreshes.
 */
package com.seldevan.mall.coupons;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券发行界面
 */
public final class ActIssue extends BaseAct {
	@InjectView(id = R.id.cai_wtb)
	private WdTopBar wtb;
	/** X人 */
	@InjectView(id = R.id.cai_et_num_user)
	private EditText etNumUser;
	/** X张 */
	@InjectView(id = R.id.cai_et_num_per_user)
	private EditText etNumPerUser;
	/** 发行 */
	@InjectView(click = "onClickCallback", id = R.id.cai_bt_issue)
	private Button btIssue;

	private BeanMall _mall = BeanMall.getIns();
	/** 当前处理的优惠券 */
	private BeanCoupons _coupons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons_act_issue);

		// Same lookup as the detail screen, default position 0; the shared list must already be
		// loaded.
		_coupons = _mall.getListCoupons().get(getIntent().getIntExtra(ActCouponsDetail.INTENT_NAME_POSI, 0));
		wtb.setText(_coupons.getName());
	}

	public void onClickCallback(View v) {
		rqIssue();
	}

	/**
	 * 发行优惠券
	 */
	private void rqIssue() {
		final String sNumPerUser = etNumPerUser.getText().toString().trim();

		// The per-user count is checked first, so with both fields empty only its toast shows;
		// counts are sent as trimmed strings, not parsed.
		if (sNumPerUser.length() < 1) {
			toast(R.string.coupons_t_num_per_user_null);
		} else {
			final String sNumUser = etNumUser.getText().toString().trim();

			if (sNumUser.length() < 1) {
				toast(R.string.coupons_t_num_user_null);
			} else {
				NetBbg.postBbgUi(new NetBbg.PostBbg() {

					@Override
					public void response(JSONObject jo) {
						if (NetBbg.isSuc(jo)) {
							JSONArray array = BbgJSONUtil.getJSONArray(jo, "data");
							int length = array.length();
							List<String> listCouponsIssue = new ArrayList<String>(length);

							for (int i = 0; i < length; ++i) {
								try {
									// Same id-to-link conversion as the detail screen; elements
									// that are not longs are logged and skipped.
									listCouponsIssue.add(MyUtils.getLink(array.getLong(i)).toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// Appends to the list the detail screen's adapter wraps, which is what
							// its notifyDataSetChanged shows.
							_coupons.getIssued().addAll(listCouponsIssue);
							toast(R.string.coupons_t_coupons_issue_suc);
							// 返回上一个界面并刷新上一个界面中嵌入的ListView数据
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					public String urlPath() {
						return "mer/issue_coupons";
					}

					@Override
					public Map<String, Object> request() {
						Map<String, Object> map = new HashMap<String, Object>();
						// Request fields: coupon id, mall id, copies per user, number of users,
						// and the mall's fid value.
						map.put("cid", _coupons.getId());
						map.put("oid", _mall.getId());
						map.put("numCoupons", sNumPerUser);
						map.put("numBuyer", sNumUser);
						map.put("wxid", _mall.getFid());
						return map;
					}
				});
			}
		}
	}
}
