/*
 * Binds a list of BeanOrgBuy cooperation records to rows and turns button clicks into confirmation
 * dialogs and server requests. getView shows one of three button groups according to the record's
 * status and wires a per-row MyOnClickListener. The listener opens dialogs whose confirm buttons
 * lead to rqSetStatusOrgBuyCoop or, through DPayMethodOffline, to rqCharge. Each request changes
 * the shared BeanOrgBuy only after NetBbg.isSuc accepts the reply, then calls notifyDataSetChanged
 * so rows rebind from the updated records. The tel button fetches the record's cap worker once and
 * caches it on the record.
 */
package com.seldevan.mall.orgBuy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.constants.PayMethod;
import com.seldevan.mall.hr.BeanWorker;
import com.bianbiangou.mall.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class AdapterOrgBuy extends BaseAdapter implements ICoopStatus, PayMethod
{
	/**
	 * Key under which gotoAct passes the row position rather than the record, so the position only
	 * identifies a record within this adapter's list.
	 */
	final static String INTENT_EXTRA="A";
	
	private Context _context;
	private LayoutInflater _inflater;
	private Resources _resources;
	/**
	 * Kept as the same list object the constructor received; successful requests mutate its
	 * BeanOrgBuy items in place rather than replacing them.
	 */
	private List<BeanOrgBuy> _listOrgBuy;
	
	AdapterOrgBuy(Context mContext, List<BeanOrgBuy> listOrgBuy)
	{
		_context=mContext;
		_inflater=LayoutInflater.from(_context);
		_resources=_context.getResources();
		_listOrgBuy=listOrgBuy;
	}
	
	@Override
	public int getCount()
	{
		return _listOrgBuy.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _listOrgBuy.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the item id, so ids change if the list is reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its child views are cached in a ViewHolder tag; recycled rows reuse that holder
		// instead of calling findViewById again.
		if (convertView==null)
		{
			holder=new ViewHolder();
			convertView=_inflater.inflate(R.layout.item_org_buy, null);
			holder.tvName=(TextView) convertView.findViewById(R.id.iob_tv_name);
			holder.btAgree=(TextView) convertView.findViewById(R.id.iob_bt_agree);
			holder.btDisagree=(TextView) convertView.findViewById(R.id.iob_bt_disagree);
			holder.btCharge=(TextView) convertView.findViewById(R.id.iob_bt_charge);
			holder.btSettle=(TextView) convertView.findViewById(R.id.iob_bt_settle);
			holder.btTel=(TextView) convertView.findViewById(R.id.iob_bt_tel);
			holder.btOrder=(TextView) convertView.findViewById(R.id.iob_bt_order);
			holder.btBill=(TextView) convertView.findViewById(R.id.iob_bt_bill);
			holder.btWorker=(TextView) convertView.findViewById(R.id.iob_bt_worker);
			holder.tvMoney=(TextView) convertView.findViewById(R.id.iob_tv_money);
			holder.vCheck=convertView.findViewById(R.id.iob_v_check);
			holder.vNormal=convertView.findViewById(R.id.iob_v_normal);
			holder.vDisagree=convertView.findViewById(R.id.iob_tv_disagree);
			convertView.setTag(holder);
		}
		else
			holder=(ViewHolder)convertView.getTag();
		
		BeanOrgBuy orgBuy=_listOrgBuy.get(position);
		
		holder.tvName.setText(orgBuy.getName());
		
		// A fresh listener per bind captures the record at this position, so a recycled row never
		// acts on the record it showed before.
		MyOnClickListener onClickListener=new MyOnClickListener(position);
		holder.btTel.setOnClickListener(onClickListener);
		//设置可见部分
		switch (orgBuy.getStatus())
		{
		// A pending application shows only the agree/disagree group and hides the balance.
		case COOP_STATUS_APPLY:
			setVisible(holder.vCheck, holder.vNormal, holder.vDisagree);
			holder.btAgree.setOnClickListener(onClickListener);
			holder.btDisagree.setOnClickListener(onClickListener);
			holder.tvMoney.setVisibility(View.GONE);
			break;
		case COOP_STATUS_NORMAL:
			setVisible(holder.vNormal, holder.vCheck, holder.vDisagree);
			holder.tvMoney.setText(MyUtils.getMoneyWithLabel(orgBuy.getTotal()));
			holder.tvMoney.setVisibility(View.VISIBLE);
			// The settle label follows the sign of the balance: a total of -300 shows the settle
			// label, 300 shows the refund label, and 0 hides the button.
			if (orgBuy.getTotal()<0)
			{
				//钱<0，对商家负债，要结算
				holder.btSettle.setText(R.string.sob_settle);
				holder.btSettle.setVisibility(View.VISIBLE);
			}
			//钱>0，预充值，可以退款
			else if (orgBuy.getTotal()>0)
			{
				holder.btSettle.setText(R.string.sob_refund);
				holder.btSettle.setVisibility(View.VISIBLE);
			}
			else
				holder.btSettle.setVisibility(View.GONE);
			
			holder.btSettle.setOnClickListener(onClickListener);
			holder.btCharge.setOnClickListener(onClickListener);
			holder.btBill.setOnClickListener(onClickListener);
			holder.btOrder.setOnClickListener(onClickListener);
			holder.btWorker.setOnClickListener(onClickListener);
			break;
		// A refused cooperation shows only the refusal hint, with no action buttons and no
		// balance.
		case COOP_STATUS_DISAGREE:
			holder.tvMoney.setVisibility(View.GONE);
			setVisible(holder.vDisagree, holder.vCheck, holder.vNormal);
			break;
		}
		
		convertView.setOnClickListener(onClickListener);
		
		return convertView;
	}

	/**
	 * Shows exactly one of the three status groups; callers pass the other two so a group left
	 * visible by a recycled row is hidden.
	 */
	private void setVisible(View visible, View gone1, View gone2)
	{
		visible.setVisibility(View.VISIBLE);
		gone1.setVisibility(View.GONE);
		gone2.setVisibility(View.GONE);
	}
	
	/**
	 * Starts the activity with the row position as its only extra.
	 */
	private void gotoAct(Class<?> cls, int posi)
	{
		Intent intent=new Intent(_context, cls);
		intent.putExtra(INTENT_EXTRA, posi);
		_context.startActivity(intent);
	}
	
	/**
	 * The message is built from a prefix chosen by isAgree, the record's name and a shared suffix;
	 * confirm sends COOP_STATUS_NORMAL for agree or COOP_STATUS_DISAGREE for refuse, while cancel
	 * has no listener and only closes the dialog.
	 */
	private void showDialogCheck(final BeanOrgBuy orgBuy, final boolean isAgree)
	{
		StringBuilder sb=new StringBuilder();
		sb.append(_resources.getString(isAgree?R.string.sob_dm_agree1:R.string.sob_dm_disagree1))
		.append(orgBuy.getName())
		.append(_resources.getString(R.string.sob_dm_check2));
		new AlertDialog.Builder(_context)
		.setTitle(R.string.dialog_alert)
		.setMessage(sb)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				rqSetStatusOrgBuyCoop(orgBuy, isAgree?COOP_STATUS_NORMAL:COOP_STATUS_DISAGREE);
			}
		}).create().show();
	}
	
	private void showDialogSettle(final BeanOrgBuy orgBuy)
	{
		new AlertDialog.Builder(_context)
		.setTitle(R.string.dialog_alert)
		.setMessage(R.string.sob_dm_settle)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Negates the debt into a positive payment amount: a total of -300 becomes 300,
				// which after a successful charge brings the balance back to 0.
				showDialogPayMethod(orgBuy, 0-orgBuy.getTotal());
			}
		}).create().show();
	}
	
	/**
	 * Constructing DPayMethodOffline shows its chooser at once; the picked method, with
	 * PAYMETHOD_OFFLINE OR-ed in, goes to rqCharge together with the amount fixed when this method
	 * was called.
	 */
	private void showDialogPayMethod(final BeanOrgBuy orgBuy, final int total)
	{
		new DPayMethodOffline(_context, new DPayMethodOffline.OnPayMethodChecked()
		{
			@Override
			public void onPayMethodChecked(int payMethod)
			{
				rqCharge(orgBuy, total, payMethod|PAYMETHOD_OFFLINE);
			}
		});
	}
	
	/**
	 * 充值/缴费
	 */
	@SuppressLint("InflateParams")
	private void showDialogCharge(final BeanOrgBuy orgBuy)
	{
		View view=LayoutInflater.from(_context).inflate(R.layout.dialog_et, null);
		final EditText etCharge=(EditText) view.findViewById(R.id.det);
		// The number input class without the signed flag keeps a minus sign out of the field, so a
		// typed charge adds to the balance; the text is read only when confirm is pressed.
		etCharge.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(_context)
		.setTitle(R.string.sob_dt_charge)
		.setView(view)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				showDialogPayMethod(orgBuy, MyUtils.getIntValue(etCharge));
			}
		}).create().show();
	}
	
	private void showDialogRefund(BeanOrgBuy orgBuy)
	{
		Toast.makeText(_context, "该功能尚未支持，如有需要，请联系示例商城！", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 区域代理同意/拒绝
	 */
	private void rqSetStatusOrgBuyCoop(final BeanOrgBuy orgBuy, final int status)
	{
		NetBbg.postBbgUi(new NetBbg.PostBbg()
		{
			@Override
			public void response(JSONObject jo)
			{
				// The local status changes only after the reply is accepted, so a failed request
				// leaves the row showing its old button group; notifyDataSetChanged then rebinds
				// it under the new status.
				if (NetBbg.isSuc(jo))
				{
					orgBuy.setStatus(status);
					notifyDataSetChanged();
				}
			}
			
			@Override
			public Map<String, Object> request()
			{
				Map<String, Object> rq=new HashMap<String, Object>();
				// Status changes are keyed by sobid, the link between this merchant and one
				// regional agent, while the cap lookup uses obid.
				rq.put("id", orgBuy.getSobid());
				rq.put("rqType", AppContext.RQ_TYPE);
				rq.put("status", status);
				rq.put("editor", AppContext.uid);
				return rq;
			}
			
			@Override
			public String urlPath()
			{
				return "mer/set_status_org_buy_coop";
			}
		});
	}
	
	private void rqCharge(final BeanOrgBuy orgBuy, final int total, final int payMethod)
	{
		NetBbg.postBbgUi(new NetBbg.PostBbg()
		{
			@Override
			public void response(JSONObject jo)
			{
				if (NetBbg.isSuc(jo))
				{
					// Adds the paid amount to the record's balance and, if its bill list is
					// loaded, appends a local bill entry; the rebind then recomputes the settle
					// label.
					orgBuy.charge(total, payMethod);
					notifyDataSetChanged();
				}
			}
			
			@Override
			public Map<String, Object> request()
			{
				Map<String, Object> rq=new HashMap<>();
				rq.put("fk", orgBuy.getSobid());
				rq.put("stype", AppContext.RQ_TYPE);
				rq.put("total", total);
				rq.put("payMethod", payMethod);
				rq.put("uid", AppContext.uid);
				return rq;
			}
			
			@Override
			public String urlPath()
			{
				return "mer/charge";
			}
		});
	}
	
	private void clickTelCap(BeanOrgBuy orgBuy)
	{
		// The cap is the first worker stored on the record; once fetched it stays there, so later
		// taps open the dialog without a request.
		BeanWorker cap=orgBuy.getCap();
		//一个都还没拉取过
		if (cap==null)
			rqGetOrgBuyCap(orgBuy);
		//已经拉取过
		else
			showDialogCap(orgBuy, cap);
	}
	
	private void rqGetOrgBuyCap(final BeanOrgBuy orgBuy)
	{
		NetBbg.getBbgUi(new NetBbg.GetBbg()
		{
			@Override
			public void response(JSONObject jo)
			{
				if (NetBbg.isSuc(jo))
				{
					// Caches the parsed worker on the record before showing it, so the next tap
					// takes the cached branch in clickTelCap.
					BeanWorker cap=new BeanWorker(BbgJSONUtil.getJSONObject(jo, "data"));
					orgBuy.setCap(cap);
					showDialogCap(orgBuy, cap);
				}
			}
			
			@Override
			public StringBuilder urlPathAndData()
			{
				// The obid is sent as a query parameter of a GET request.
				return new StringBuilder("mer/get_org_buy_cap")
						.append("?id=").append(orgBuy.getObid());
			}
		});
	}
	
	private void showDialogCap(BeanOrgBuy orgBuy, final BeanWorker worker)
	{
		StringBuilder sbMsg=new StringBuilder();
		sbMsg.append(worker.getName())
		.append(" - ").append(worker.getTel());
		
		new AlertDialog.Builder(_context)
		.setTitle(orgBuy.getName())
		.setMessage(sbMsg)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.dt_call, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				MyUtils.call(_context, worker.getTel());
			}
		}).create().show();
	}
	
	/**
	 * One instance per bound row; it routes each wired button by view id.
	 */
	private class MyOnClickListener implements View.OnClickListener
	{
		BeanOrgBuy _orgBuy;
		int _posi;
		
		MyOnClickListener(int posi)
		{
			_posi=posi;
			// The record is read once here, so clicks act on whatever record sat at this position
			// when the row was bound.
			_orgBuy=_listOrgBuy.get(_posi);
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.iob_bt_agree:
				showDialogCheck(_orgBuy, true);
				break;
			case R.id.iob_bt_disagree:
				showDialogCheck(_orgBuy, false);
				break;
			// The balance is checked again at click time; a total of 0 matches neither branch and
			// nothing happens.
			case R.id.iob_bt_settle:
				//钱<0，对商家负债，要结算，即缴费
				if (_orgBuy.getTotal()<0)
					showDialogSettle(_orgBuy);
				//钱>0，预充值，可以提现
				else if (_orgBuy.getTotal()>0)
					showDialogRefund(_orgBuy);
				break;
			case R.id.iob_bt_bill:
				// Bill and order screens receive the position through gotoAct, not the record
				// itself.
				gotoAct(ActBill.class, _posi);
				break;
			case R.id.iob_bt_order:
				gotoAct(ActOrder.class, _posi);
				break;
			case R.id.iob_bt_charge:
				showDialogCharge(_orgBuy);
				break;
			case R.id.iob_bt_tel:
				clickTelCap(_orgBuy);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Caches the row's child views in the convertView tag; the three View fields are the status
	 * groups toggled by setVisible.
	 */
	private class ViewHolder
	{
		TextView tvName, btAgree, btDisagree, btCharge, btSettle, btTel, btOrder, btBill, btWorker;
		//待审批按钮
		View vCheck;
		//正常时按钮，欠费时缴费
		View vNormal;
		//拒绝时提示
		View vDisagree;
		TextView tvMoney;
	}
}
