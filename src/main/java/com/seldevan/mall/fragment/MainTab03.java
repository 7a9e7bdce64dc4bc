/*
 * A merchant back-office tab: it shows the mall name and its open or rest state in two radio
 * buttons, reveals extra entries for a cap mall, and opens a feature activity for each entry.
 * Views are injected in onActivityCreated before initView reads BeanMall; if the mall is not
 * loaded yet, its info is fetched and initView runs again. A status change goes through a
 * confirmation dialog and then a POST. BeanMall is updated only when the response code is 169, and
 * the radios are put back on cancel or refusal.
 */
package com.seldevan.mall.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.activity.ActMallAct;
import com.seldevan.mall.activity.ActMallInfo;
import com.seldevan.mall.activity.ActMallLink;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.coupons.ActCoupons2;
import com.seldevan.mall.finance.ActFinance;
import com.seldevan.mall.hr.ActHr;
import com.seldevan.mall.notice.ActNotice;
import com.seldevan.mall.orgBuy.ActOrgBuy;
import com.seldevan.mall.post.ActPost;
import com.seldevan.mall.utils.MyProperUtil;
import com.seldevan.mall.utils.NetUtil;
import com.bianbiangou.mall.R;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

/**
 * <p/>
 * 功能模块：商家后台
 */
public final class MainTab03 extends Fragment {

	private Context mContext;
	/**
	 * Taken from BeanMall.getIns(); later status and alert changes are written to this object.
	 */
	public BeanMall mMall;

	@InjectView(id = R.id.mt3_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.mt3_v_status)
	private View vStatus;
	@InjectView(click = "onClickCallback", id = R.id.mt3_rb_open)
	private RadioButton rbOpen;
	@InjectView(click = "onClickCallback", id = R.id.mt3_rb_rest)
	private RadioButton rbRest;
	@InjectView(click = "onClickCallback", id = R.id.mt3_org_buy)
	private TextView btOrgBuy;
	@InjectView(click = "onClickCallback", id = R.id.mt3_finance)
	private TextView btFinance;
	@InjectView(click = "onClickCallback", id = R.id.mt3_name)
	private TextView btName;
	@InjectView(click = "onClickCallback", id = R.id.mt3_notice)
	private TextView btNotice;
	@InjectView(click = "onClickCallback", id = R.id.mt3_act)
	private TextView btAct;
	@InjectView(click = "onClickCallback", id = R.id.mt3_hr)
	private TextView btHr;
	@InjectView(click = "onClickCallback", id = R.id.mt3_coupons)
	private TextView btCoupons;
	@InjectView(click = "onClickCallback", id = R.id.mt3_post)
	private TextView btPost;
	@InjectView(click = "onClickCallback", id = R.id.mt3_wechat)
	private TextView btWechat;

	private final int MALL_STATUS_OPEN = 1;
	private final int MALL_STATUS_REST = 2;

	public MainTab03() {
		mMall = BeanMall.getIns();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the click handlers and dialogs, so they depend on the view having been created.
		mContext = getContext();
		return inflater.inflate(R.layout.main_tab_03, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before initView, which reads the injected fields. The annotations route clicks
		// to onClickCallback by name, so that method must keep its name.
		InjectUtil.inject(this);
		initView();
		// initView has already run with whatever BeanMall holds; the callback fills the views
		// again once the fetch succeeds.
		if (!mMall.isInited())
			NetUtil.getInstance().getMallInfo(mMall, new CallbackBbg() {
				@Override
				public void suc(Object rs) {
					initView();
				}
			});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any OK result refreshes the title, such as the one from
		// ActMallInfo started with code 0.
		if (resultCode == Activity.RESULT_OK)
			wtb.setText(mMall.getName());
	}

	private void initView() {
		wtb.setText(mMall.getName());
		// Status 1 checks Open and 2 checks Rest; any other value leaves both unchecked.
		rbOpen.setChecked(mMall.getStatus() == MALL_STATUS_OPEN);
		rbRest.setChecked(mMall.getStatus() == MALL_STATUS_REST);
		// This block only ever makes views visible; for a non-cap mall the layout's own visibility
		// stands.
		if (mMall.isCap()) {
			btHr.setVisibility(View.VISIBLE);
			btNotice.setVisibility(View.VISIBLE);
			if (AppContext.config.isNormal()) {
				btWechat.setVisibility(View.VISIBLE);
				btPost.setVisibility(View.VISIBLE);
			}
		}
		// Hides WeChat whenever the config is not normal, whether or not the mall is cap.
		if (!AppContext.config.isNormal()) btWechat.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	public void onClickCallback(View view) {
		switch (view.getId()) {
		case R.id.mt3_name:
			if (mMall.isCap())
				startActivityForResult(new Intent(mContext, ActMallInfo.class),
						0);
			else
				Toast.makeText(mContext, R.string.t_perm_cap,
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.mt3_rb_open:
			// The clicked radio is already shown checked; a click on the current state does
			// nothing, and any other state opens the confirmation dialog.
			if (mMall.getStatus() != MALL_STATUS_OPEN)
				showDialogStatus(true);
			break;
		case R.id.mt3_rb_rest:
			if (mMall.getStatus() != MALL_STATUS_REST)
				showDialogStatus(false);
			break;
		case R.id.mt3_finance:
			startActivity(new Intent(mContext, ActFinance.class));
			break;
		case R.id.mt3_notice:
			startActivity(new Intent(mContext, ActNotice.class));
			break;
		case R.id.mt3_org_buy:
			startActivity(new Intent(mContext, ActOrgBuy.class));
			break;
		case R.id.mt3_act:
			startActivity(new Intent(mContext, ActMallAct.class));
			break;
		case R.id.mt3_hr:
			startActivity(new Intent(mContext, ActHr.class));
			break;
		case R.id.mt3_coupons:
			startActivity(new Intent(mContext, ActCoupons2.class));
			break;
		case R.id.mt3_post:
			startActivity(new Intent(mContext, ActPost.class));
			break;
		case R.id.mt3_wechat:
			startActivity(new Intent(mContext, ActMallLink.class));
			break;
		default:
			break;
		}
	}

	// 商家后台 - 提示对话框
	private void showDialogStatus(final boolean isOpen) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		if (isOpen) {
			dialog.setTitle(R.string.dialog_alert)
					.setMessage(R.string.mt3_dm_open)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									rqSetStatus(MALL_STATUS_OPEN, null);
								}
							});
		} else {
			// Prefilled with the current rest alert; the text is trimmed, and an empty result is
			// sent as null.
			final EditText et = new EditText(mContext);
			et.setHint(R.string.mt3_d_rest_ethint);
			et.setText(mMall.getAlertRest());
			dialog.setTitle(R.string.mt3_dt_rest)
					.setView(et)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String alertRest = et.getText().toString()
											.trim();
									rqSetStatus(MALL_STATUS_REST,
											"".equals(alertRest) ? null
													: alertRest);
								}
							});
		}
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Puts the radios back to the state before the click, for example Rest
						// checked again after an Open attempt is cancelled.
						rbOpen.setChecked(!isOpen);
						rbRest.setChecked(isOpen);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					// The back key or a touch outside puts them back the same way.
					@Override
					public void onCancel(DialogInterface dialog) {
						rbOpen.setChecked(!isOpen);
						rbRest.setChecked(isOpen);
					}
				}).create().show();
	}

	// 商家后台 - 设置商城状态
	private void rqSetStatus(final int status, final String alertRest) {
		Map<String, Object> map = new HashMap<>();
		// For Open, alert is sent as null.
		map.put("id", mMall.getId());
		map.put("rqType", AppContext.RQ_TYPE);
		map.put("status", status);
		map.put("alert", alertRest);
		String url = MyProperUtil.getUrl(mContext, "set_status_mer");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(mContext) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// A missing code reads as 0, so only an explicit 169 counts as success.
				int statusReq = BbgJSONUtil.getInt(response.jSON(), "code", 0);
				if (statusReq == 169) {
					// On success the radios already show the new state from the click, so only
					// BeanMall is updated; Open leaves the stored rest alert unchanged.
					mMall.setStatus(status);
					if (status == MALL_STATUS_REST)
						mMall.setAlertRest(alertRest);
				} else {
					// Refused: the radios go back to the status the mall has.
					rbOpen.setChecked(mMall.getStatus() == MALL_STATUS_OPEN);
					rbRest.setChecked(mMall.getStatus() == MALL_STATUS_REST);
				}
			}
		});
	}
}
