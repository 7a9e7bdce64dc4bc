/*
 * Lists bill items for an account, either for one fixed period (detail mode) or for a range chosen
 * with radios: today, yesterday, current period, previous period, or a custom range through wdq.
 * rqGetBillList first asks wdq for a result stored under the same bounds. If none is stored, it
 * fetches get_bill_list, saves the result in wdq and shows it. showBillList refills listBill,
 * which adapterBill displays, and a long press on an item opens its detail list.
 */
package com.seldevan.mall.finance;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.utils.MyProperUtil;
import com.seldevan.mall.widget.WdQuery;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;

/**
 * 传入 INTENT_EXTRA_PID 为pid
 * 传入 INTENT_EXTRA_TIME_BEGIN 为开始时间
 * 传入 INTENT_EXTRA_TIME_END 为结束时间
 */
public final class ActFinanceBill extends BaseAct
{
	/**
	 * Extra keys used by ActFinance.goToBill to pass the account id, period bounds and detail
	 * flag.
	 */
	static final String 
			INTENT_EXTRA_PID = "A",
			INTENT_EXTRA_TIME_END = "B",
			INTENT_EXTRA_TIME_BEGIN = "C",
			INTENT_EXTRA_IS_DETAIL = "D";
	
	@InjectView(id = R.id.afi_wdq)
	private WdQuery wdq;
	
	@InjectView(id = R.id.afi_rg)
	private View rg;	
	
	@InjectView(id = R.id.afi_rb_today)
	private RadioButton rbToday;
	
	@InjectView(id = R.id.afi_rb_yest)
	private RadioButton rbYest;
	
	@InjectView(id = R.id.afi_rb_period_cur)
	private RadioButton rbPeriodCur;
	@InjectView(id = R.id.afi_rb_period_pre)
	private RadioButton rbPeriodPre;
	
	@InjectView(id = R.id.afi_rb_custom)
	private RadioButton rbCustom;
	
	@InjectView(id = R.id.afb_lv)
	private ListView lvBill;
	
	private AdapterBill adapterBill;
	private long timeBegin;
	private long timeEnd;
	/**
	 * Captured once in period mode, so the today and current-period ranges end at the time the
	 * screen opened.
	 */
	private long now;
	
	/**
	 * The same list instance is held by adapterBill, so showBillList changes its contents instead
	 * of replacing it.
	 */
	private List<BeanItemBill> listBill;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_finance_bill);
		// A missing extra gives 0; a timeEnd of 0 hides the previous-period radio below.
		timeBegin = getIntent().getLongExtra(INTENT_EXTRA_TIME_BEGIN, 0);
		timeEnd = getIntent().getLongExtra(INTENT_EXTRA_TIME_END, 0);
		initView();
	}
	
	private void initView()
	{
		listBill = new ArrayList<BeanItemBill>();
		adapterBill = new AdapterBill(this, listBill);
		lvBill.setAdapter(adapterBill);
		// Returning true consumes the long click.
		lvBill.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				showDialogDetail(listBill.get(position));
				return true;
			}
		});
		// Detail mode loads only the passed period and hides the period radios. The query and radio
		// listeners are attached only in the other branch.
		if(getIntent().getBooleanExtra(INTENT_EXTRA_IS_DETAIL, false))
		{
			rg.setVisibility(View.GONE);
			rqGetBillList(timeBegin, timeEnd);
		}
		else
		{
			now = System.currentTimeMillis();
			// Uses wdq's current result if it has one; otherwise fetches using wdq's bounds.
			wdq.setOnQueryListener(new WdQuery.OnQueryListener()
			{
				@Override
				public void query()
				{
					@SuppressWarnings("unchecked")
					List<BeanItemBill> listBillForShow = (List<BeanItemBill>) wdq.getQueryRsCur();
					if (listBillForShow == null)
						rqGetBillList(wdq.getTimeBegin(), wdq.getTimeEnd());
					else
						showBillList(listBillForShow);
				}
			});
			rbToday.setOnCheckedChangeListener(_onCheckedChangeListener);
			rbYest.setOnCheckedChangeListener(_onCheckedChangeListener);
			rbPeriodCur.setOnCheckedChangeListener(_onCheckedChangeListener);
			// A timeEnd of 0 means there is no previous period, so that radio is hidden and gets
			// no listener.
			if (timeEnd == 0)
				rbPeriodPre.setVisibility(View.GONE);
			else
				rbPeriodPre.setOnCheckedChangeListener(_onCheckedChangeListener);
			rbCustom.setOnCheckedChangeListener(_onCheckedChangeListener);
		}
	}
	
	/**
	 * Shared by all the radios; only the newly checked radio acts, and the uncheck event of the
	 * previous one is ignored.
	 */
	private CompoundButton.OnCheckedChangeListener _onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked)
			{
				// 特殊对待自定义的radio
				if (buttonView.getId() == R.id.afi_rb_custom)
				{
					// Custom shows wdq and its last result if a query was made; otherwise the list
					// is emptied until a query runs.
					wdq.setVisibility(View.VISIBLE);
					if (wdq.isQueried()) showBillList((List<BeanItemBill>) wdq.getQueryRsCur());
					else
					{
						listBill.clear();
						adapterBill.notifyDataSetChanged();
					}
				}
				else
				{
					wdq.setVisibility(View.GONE);
					switch (buttonView.getId())
					{
						case R.id.afi_rb_today:
							rqGetBillList(MyUtils.getTodayBegin(), now);
							break;
						case R.id.afi_rb_yest:
							long today = MyUtils.getTodayBegin();
							// Yesterday runs from DAY_LENGTH (24 h) before today's start to 1 ms
							// before it. For example, a start of 1000000000 gives 913600000 to
							// 999999999.
							rqGetBillList(today - AppContext.DAY_LENGTH, today - 1);
							break;
						case R.id.afi_rb_period_cur:
							// The current period runs from the passed timeEnd up to now.
							rqGetBillList(timeEnd, now);
							break;
						case R.id.afi_rb_period_pre:
							rqGetBillList(timeBegin, timeEnd);
							break;
					}
				}
			}
		}
	};
	
	private void showBillList(List<BeanItemBill> listBillForShow)
	{
		listBill.clear();
		listBill.addAll(listBillForShow);
		adapterBill.notifyDataSetChanged();
	}
	
	/**
	 * The parameters shadow the fields, so the request and the cache key use the bounds passed in.
	 */
	private void rqGetBillList(long timeBegin, long timeEnd)
	{
		// 获取结果，如果结果已查询，使用结果
		@SuppressWarnings("unchecked")
		List<BeanItemBill> listBillForShow = (List<BeanItemBill>) wdq
				.getQueryRs(timeBegin, timeEnd);
		if (listBillForShow != null) showBillList(listBillForShow);
		else
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("pid", getIntent().getLongExtra(INTENT_EXTRA_PID, 0));
			map.put("timeBegin", timeBegin);
			map.put("timeEnd", timeEnd);
			// Asks for the list without item details.
			map.put("needDetail", false);
			String url = MyProperUtil.getUrl(ActFinanceBill.this, "get_bill_list");
			DhNet dhNet = new DhNet(url, map);
			dhNet.doGetInDialog(new NetTask(this)
			{
				@Override
				public void doInUI(Response response, Integer transfer)
				{
					List<BeanItemBill> listBillRs = new ArrayList<BeanItemBill>();
					JSONArray ja = JSONUtil.getJSONArray(response.jSON(), "data");
					for (int i = 0; i < ja.length(); i++)
						listBillRs.add(new BeanItemBill(JSONUtil.getJSONObjectAt(ja, i)));
					// 结果按时间段存入 wdq，下次同一时间段直接使用
					wdq.saveQueryRs(timeBegin, timeEnd, listBillRs);
					showBillList(listBillRs);
				}
			});
		}
	}
	
	private void showDialogDetail(BeanItemBill itemBill)
	{
		// Items without a detail list only produce a toast.
		if (itemBill.getListDetail() == null) toast(R.string.afb_t_no_detail);
		else
		{
			new AlertDialog.Builder(this)
					.setTitle(R.string.afb_dt_detail)
					.setAdapter(new AdapterBill(this, itemBill.getListDetail()), null)
					.setPositiveButton(R.string.confirm, null)
					.create()
					.show();
		}
	}
}
