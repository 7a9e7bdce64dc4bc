/*
 * Shows the user's income total and the amount that can be drawn, and submits a withdrawal request
 * to a bank card. onCreate builds the view and calls getIncome; when the response holds exactly
 * one entry, that entry fills parseId and can, and getCardDef then loads the default card into
 * cardId and card. The card picker (ActFinanceCard) can replace that card through
 * onActivityResult. The confirm button checks isApplied, then cardId, then opens the password
 * dialog, whose callback runs drawApply. When the config is not normal, the draw controls are
 * hidden and no default card is fetched.
 */
package com.seldevan.mall.finance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.myinfo.ActSetMyTel;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.utils.MyProperUtil;
import com.bianbiangou.mall.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActFinance extends BaseAct
{
	private final int DRAW_STATUS_CHECKED = 1;
	/**
	 * Request code for the card picker; onActivityResult only accepts a result that carries this
	 * code.
	 */
	private final int CODE_REQUEST_CARD = 1;
	
	/** 提现银行卡id */
	private long cardId = -1;
	
	@InjectView(id = R.id.af_wtb)
	private WdTopBar wtb;
	
	@InjectView(id = R.id.af_tv_total)
	private TextView tvTotal;
	
	@InjectView(id = R.id.af_tv_bi_total)
	private TextView tvBillTotal;
	
	@InjectView(id = R.id.af_tv_card, click = "onClickCallBack")
	private TextView btAccount;
	
	/**
	 * Card text shown on btAccount; it is reused in the summary written after a successful apply.
	 */
	private String card;
	

	@InjectView(id = R.id.af_v_bill_info)
	private View vBill;
	
	@InjectView(id = R.id.af_tv_bi_time_begin)
	private TextView tvBillTimeBegin;
	
	@InjectView(id = R.id.af_tv_bi_time_end)
	private TextView tvBillTimeEnd;
	
	@InjectView(id = R.id.af_tv_bi_detail, click = "onClickCallBack")
	private TextView tvBillDetail;
	
	@InjectView(id = R.id.af_tv_bi_confirm, click = "onClickCallBack")
	private TextView tvBillConfirm;
	
	
	@InjectView(id = R.id.af_v_can)
	private View vCan;
	@InjectView(id = R.id.af_tv_can)
	private TextView tvCan;
	
	@InjectView(id = R.id.ap_v_descr)
	private View vDescr;
	
	@InjectView(id = R.id.af_v_draw)
	private View vDraw;
	@InjectView(id = R.id.af_tv_draw)
	private EditText etDraw;
	
	@InjectView(id = R.id.af_bt_confirm, click = "onClickCallBack")
	private Button btConfirm;
	
	@InjectView(id = R.id.af_tv_apply)
	private TextView tvDrawApply;
	
	@InjectView(id = R.id.af_tv_tel, click = "onClickCallBack")
	private Button btContact;
	
	/**
	 * Account id taken from the income response (0 if missing); it is sent to the card picker, the
	 * default-card query and the bill screen.
	 */
	private long parseId;
	/**
	 * Forwarded unchanged to the bill screen as its period bounds.
	 */
	private long timeBegin;
	private long timeEnd;
	/**
	 * Amount that can be drawn, read from "num"; drawApply rejects any amount above it.
	 */
	private int can;
	private Long pdid;
	
	/**
	 * Supplies the contact number shown on btContact.
	 */
	private BeanMall mMall = BeanMall.getIns();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_finance);
		initView();
		
		// Income is requested once per creation; the card is fetched only after it arrives.
		getIncome();
	}
	
	/** 银行卡列表选择过来的回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK from the card request is applied, so cancelling the picker keeps the
		// previous card.
		if (requestCode == CODE_REQUEST_CARD && resultCode == RESULT_OK)
		{
			cardId = data.getLongExtra("cardId", -1);
			card = data.getStringExtra("card");
			btAccount.setText(card);
		}
	}
	
	private void initView()
	{
		// The top bar's right text opens the bill screen in period mode, where the period radios
		// are shown.
		wtb.setTextRight(R.string.af_tv_bill, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goToBill(false);
			}
		});
		// When the config is not normal, the description, confirm button, drawable amount and
		// amount input are all hidden.
		if (!AppContext.config.isNormal())
		{
			vDescr.setVisibility(View.GONE);
			btConfirm.setVisibility(View.GONE);
			vCan.setVisibility(View.GONE);
			vDraw.setVisibility(View.GONE);
		}
		btContact.setText(mMall.getTel());
	}
	
	/**
	 * Dispatcher named in the click attribute of the injected views; it switches on the view id.
	 */
	public void onClickCallBack(View v)
	{
		switch (v.getId())
		{
			case R.id.af_tv_card:
				Intent intent = new Intent(this, ActFinanceCard.class);
				intent.putExtra("parseId", parseId);
				startActivityForResult(intent, CODE_REQUEST_CARD);
				break;
			case R.id.af_tv_tel:
				startActivity(new Intent(this, ActSetMyTel.class));
				break;
			// The duplicate check comes first, so a second request is blocked even when a card is
			// selected; with no card, a dialog offers to pick one.
			case R.id.af_bt_confirm:
				if (isApplied)
					showDialogApplyDuplicate();
				else if (cardId != -1)
					showDialogPasswd();
				else
					showDialogNoCard();
				break;
			case R.id.af_tv_bi_detail:
				goToBill(true);
				break;
			// This opens the password dialog directly, without the isApplied and cardId checks
			// that the confirm button applies.
			case R.id.af_tv_bi_confirm:
				showDialogPasswd();
				break;
		}
	}
	
	private void showDialogApplyDuplicate()
	{
		new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_alert)
			.setMessage(R.string.t_draw_applied)
			.setPositiveButton(R.string.confirm, null)
			.create()
			.show();
	}
	
	private void showDialogNoCard()
	{
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_alert)
				.setMessage(R.string.af_dm_no_card)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Opens the same picker as the card label; its result comes back through
						// onActivityResult.
						Intent intent = new Intent(ActFinance.this, ActFinanceCard.class);
						intent.putExtra("parseId", parseId);
						startActivityForResult(intent, CODE_REQUEST_CARD);
					}
				})
				.create()
				.show();
	}
	
	/**
	 * With isDetail true, the bill screen loads only the passed period and hides its period
	 * radios.
	 */
	private void goToBill(boolean isDetail)
	{
		Intent intentBill = new Intent(this, ActFinanceBill.class);
		intentBill.putExtra(ActFinanceBill.INTENT_EXTRA_PID, parseId);
		intentBill.putExtra(ActFinanceBill.INTENT_EXTRA_TIME_BEGIN, timeBegin);
		intentBill.putExtra(ActFinanceBill.INTENT_EXTRA_TIME_END, timeEnd);
		intentBill.putExtra(ActFinanceBill.INTENT_EXTRA_IS_DETAIL, isDetail);
		startActivity(intentBill);
	}
	
	//获取总的收益
	private void getIncome()
	{
		// Requests the income of AppContext.uid with type 0.
		NetBbg.getBbgUi(new NetBbg.GetBbg()
		{
			@Override
			public void response(JSONObject jo)
			{
				if (NetBbg.isSuc(jo))
				{
					JSONArray array = BbgJSONUtil.getJSONArray(jo, "data");
					// The total is shown only when data holds exactly one entry; otherwise the
					// label keeps its current text. That entry also gives the account id (parseId)
					// and what can be drawn, and then the default card is fetched.
					if(array.length()==1){
						JSONObject joWx = BbgJSONUtil.getJSONObjectAt(array, 0);
						tvTotal.setText(MyUtils.getRealValue(BbgJSONUtil.getInt(joWx, "num")));
						// parseId defaults to 0 and can defaults to 0, so with a missing "num" any
						// positive amount is rejected as too much.
						parseId = BbgJSONUtil.getLong(joWx, "id", 0L);
						can = BbgJSONUtil.getInt(joWx, "num", 0);
						tvCan.setText(MyUtils.getRealValue(can));
						// Called only after parseId is set, because the card query sends it as
						// "account".
						getCardDef();
					}
				}
			}
			
			@Override
			public StringBuilder urlPathAndData()
			{
				return new StringBuilder("org/get_income").append("?type=0").append("&id=").append(AppContext.uid);
						
			}
		});
	}
	
	private void getCardDef()
	{
		// Only runs in normal config; otherwise cardId stays -1 unless a card is picked.
		if(AppContext.config.isNormal())
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("account", parseId);
			String url = MyProperUtil.getUrl(this,"get_card_def");
			DhNet dhNet = new DhNet(url, map);
			dhNet.doGet(new NetTask(this)
			{
				@Override
				public void doInUI(Response response, Integer transfer)
				{
					final JSONObject json = response.jSON();
					int code = JSONUtil.getInt(json, "code");
					// Only code 794 is handled. Any other code leaves the card unchanged and shows
					// no message. A missing "data" object means there is no default card, so the
					// no-card dialog is shown.
					if (code == 794)
					{
						JSONObject jo = JSONUtil.getJSONObject(json, "data");
						if (jo != null)
						{
							cardId = JSONUtil.getLong(jo, "id");
							// The card text is the "no" value, followed by the company on a second
							// line when the company is present.
							StringBuffer cardInfo = new StringBuffer(BbgJSONUtil.getString(jo, "no"));
							String company = BbgJSONUtil.getString(jo, "company");
							if (company != null) cardInfo.append("\n").append(company);
							card = cardInfo.toString();
							btAccount.setText(card);
						}
						else
							showDialogNoCard();
					}
				}
			});
		}
	}
	
	/**
	 * Set only after a successful apply and never reset, so later confirms in this activity show
	 * the duplicate dialog.
	 */
	private boolean isApplied = false;
	private void drawApply(String passwd)
	{
		// A null result is treated as no amount entered. The comparison below allows an amount
		// equal to can: with can 500, an amount of 500 is sent and 501 is rejected.
		final Integer drawNum = MyUtils.getIntValue(etDraw);
		if (drawNum == null)
		{
			toast(R.string.t_draw_null);
			etDraw.requestFocus();
		}
		else if (drawNum > can)
		{
			toast(R.string.t_draw_too_much);
			etDraw.requestFocus();
		}
		else
		{
			// Card id, password, amount and user id are sent under the generic param keys and
			// packed by packPostData before posting.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("params4", cardId);
			map.put("params", passwd);
			map.put("params1", drawNum);
			map.put("params2", AppContext.uid);
			String url = MyProperUtil.getUrl(this, "draw_apply");
			DhNet dhNet = new DhNet(url, MyUtils.packPostData(map));
			dhNet.doPostInDialog(getResources().getString(com.seldevan.common.R.string.apply), new NetTask(this)
			{
				@Override
				public void doInUI(Response response, Integer transfer)
				{
					JSONObject jO = response.jSON();
					// Code 786 marks success. The summary then uses the current date, the card
					// text, the amount and the fee taken from "data" (default 0), and the input is
					// made non-focusable. The server message is toasted whatever the code.
					if (JSONUtil.getInt(jO, "code") == 786)
					{
						isApplied = true;
						String drawApply = getDrawApplyInfo(MyUtils.getFormatDate(new Date()), card, drawNum, BbgJSONUtil.getInt(response.jSON(), "data", 0));
						tvDrawApply.setText(drawApply);
						tvDrawApply.setVisibility(View.VISIBLE);
						etDraw.setFocusable(false);
					}
					Toast.makeText(ActFinance.this, JSONUtil.getString(jO, "message"), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Interleaves five string fragments with the time, card, amount and fee; both money values
	 * pass through getRealValue.
	 */
	private String getDrawApplyInfo(String drawTime, String drawCard, int drawNum, int fee)
	{
		Resources resources = getResources();
		StringBuffer drawApplyInfo = new StringBuffer(resources.getString(R.string.af_tv_draw1))
				.append(drawTime)
				.append(resources.getString(R.string.af_tv_draw2))
				.append(drawCard)
				.append(resources.getString(R.string.af_tv_draw3))
				.append(MyUtils.getRealValue(drawNum))
				.append(resources.getString(R.string.af_tv_draw4))
				.append(MyUtils.getRealValue(fee))
				.append(resources.getString(R.string.af_tv_draw5));
		return drawApplyInfo.toString();
	}
	
	private void rqSetDrawStatus()
	{
	}

	
	@SuppressLint("HandlerLeak")
	private void showDialogPasswd()
	{
		// In normal config the callback reads "passwd" from the JSON the dialog returns and passes
		// it to drawApply.
		com.seldevan.common.util.MyUtils.showDialogPasswd(this, new CallbackBbg()
		{
			@Override
			public void suc(Object jo)
			{
				if (AppContext.config.isNormal())
					drawApply(BbgJSONUtil.getString((JSONObject) jo, "passwd"));
				else
					rqSetDrawStatus();
			}
		});
	}
}
