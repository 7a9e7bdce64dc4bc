/*
 * Pages finished or cancelled orders by calendar day, using one shared instance for each status. A
 * list of BeanDay entries, seeded with today, backs the list view. A date picker then either
 * reloads the matching entry or inserts a new one in place. rqGetAll loads each day, and after a
 * load at a real index it makes sure the following day sits right below. bindView must run first,
 * because it creates the list, the adapter and the view reference that the other methods use.
 */
package com.seldevan.mall.order;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

final class LogicFinal extends LogicBase {
	private static LogicFinal _insFinish;
	/**
	 * Creates the finished-order instance on first use. Later calls keep the same object, day list
	 * and adapter, and only replace its context.
	 */
	static LogicFinal getInsFinish(Context mContext) {
		if (_insFinish == null)
			_insFinish = new LogicFinal(mContext, OrderStatusNew.ORDER_STATUS_FINISH);
		else
			_insFinish._context=mContext;
		return _insFinish;
	}
	private static LogicFinal _insCancel;
	static LogicFinal getInsCancel(Context mContext) {
		if (_insCancel == null)
			_insCancel = new LogicFinal(mContext, OrderStatusNew.ORDER_STATUS_CANCEL_SECCESS);
		else
			_insCancel._context=mContext;
		return _insCancel;
	}
	private LogicFinal(Context mContext, byte rqStatus) {
		super(mContext, rqStatus);
	}
	
	@Override
	protected StringBuilder initUrl(byte rqStatus) {
		// Leaves a "^" placeholder for the month and an empty day value at the end. rqGetAll
		// replaces the placeholder and appends the day number.
		return super.initUrl(rqStatus).append("&month=^&day=");
	}

	private AdapterDay _adapter;
	private List<BeanDay> _listDay;
	
	private ListView _lv;
	protected void bindView(ListView lv) {
		_lv = lv;
		_listDay = new ArrayList<>();
		Calendar cld = Calendar.getInstance();
		_listDay.add(new BeanDay(cld.get(Calendar.YEAR), cld.get(Calendar.MONTH), cld.get(Calendar.DAY_OF_MONTH))); 
		
		_adapter = new AdapterDay(_context, this, _listDay);
		
		lv.setAdapter(_adapter);
	}

	/**
	 * The picker starts at the clicked entry's year and month, with the day taken from today. A
	 * picked date is placed relative to posi using the compare results of the entries around it.
	 */
	void showDialogDayCheck(final BeanDay monthClicked, final int posi) {
		Calendar cld = Calendar.getInstance();
		cld.set(Calendar.YEAR, monthClicked.getYear());
		cld.set(Calendar.MONTH, monthClicked.getMonth());
		new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// The labelled breaks leave their block at once. A match or an insert
						// therefore skips the fallback insert after the later-date search and the
						// toast after the earlier-date search.
						int compare = monthClicked.compare(year, monthOfYear, dayOfMonth);
						if (compare != 0) { // selected month isn't list[position]
							List<BeanDay> listMonth = _listDay;
							IfWhile: {
								if (compare > 0) { // selected month > position
									BeanDay month;
									int i;
									WhileWholeList: {
										// Example: with three entries and posi 0, entry 2 falling
										// to the default case moves on to entry 1. If entry 1
										// answers 1, the date is inserted at index 2.
										for (i = listMonth.size() - 1; i > posi; i--) { 
											// search the range [list.size-1 ... position+1]
											month = listMonth.get(i);
											switch (month.compare(year, monthOfYear, dayOfMonth)) {
												case 0: { // selected month exist
													rqGetAll(month, i);
													break WhileWholeList;
												}
												case 1: { // selected month < i
													addOtherMonth(new BeanDay(year, monthOfYear, dayOfMonth), i + 1);
													break WhileWholeList;
												}
												default: { // selected month > i
													continue;
												}
											}
										}
										// Reached only when every entry after posi fell to the
										// default case, so the date goes directly after posi.
										if (i == posi) { // selected month isn't exist in list_n+1 ... position+1
											addOtherMonth(new BeanDay(year, monthOfYear, dayOfMonth), i + 1);
										}
									}
									break IfWhile;
								}
								BeanDay month;
								int i = posi - 1;
								WhileUp: {
									while (i > -1) { // search the range [position-1 ... 0]
										month = listMonth.get(i);
										switch (month.compare(year, monthOfYear,dayOfMonth)) {
											case 0: { // selected month exist
												rqGetAll(month, i);
												break WhileUp;
											}
											case 1: { // selected month < i
												addOtherMonth(new BeanDay(year, monthOfYear, dayOfMonth),i + 1);
												break WhileUp;
											}
											default: { // selected month > i
												i--;
												continue;
											}
										}
									}
									// Every earlier entry fell to the default case, so nothing is
									// inserted or loaded.
									if (i < 0) {
										Toast.makeText(_context, R.string.query_later_than_now, Toast.LENGTH_SHORT).show();
									}
								}
							}
						} else { // selected month == position
							rqGetAll(monthClicked, posi);
						}
					}
				}, cld.get(Calendar.YEAR), cld.get(Calendar.MONTH), cld.get(Calendar.DAY_OF_MONTH)).show();
	}

	void refresh(BeanDay day) {
		// Index -1 reloads the day without checking or adding its following day.
		rqGetAll(day, -1);
	}
	
	private void addOtherMonth(BeanDay month, int posi) {
		// The entry is in place before the request, so the reply's neighbour check finds it at
		// posi.
		_listDay.add(posi, month);
		rqGetAll(month, posi);
	}

	void rqGetAll(final BeanDay day, final int index) {
		final DialogProgressBbg dialogLoading = new DialogProgressBbg(
				_context, R.string.loading);
		// The month value is year * 100 + month - 200000. For example, year 2016 and month 5 give
		// 201605 - 200000 = 1605.
		StringBuilder url = new StringBuilder(getUrlPre().replace("^",
				Integer.toString(day.getYear() * 100 + day.getMonth() - 200000)))
				.append(day.getDay());
		NetBbg.getBbgUi(url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONObject jo = (JSONObject) msg.obj;
					parseRs(jo, day);
					if (index > -1) {
						// After a successful load with a real index, the entry at index + 1 must
						// be dayNext.
						BeanDay dayNext = day.getDayNext(); // the entry following the selected one
						// nextNull ends true when index was the last entry, or when the following
						// entry differs from dayNext in year, month or day.
						boolean nextNull;
						final int iNext = index + 1;
						Inner: {
							if (_listDay.size() == iNext) {
								nextNull = true;
								break Inner;
							}
							nextNull = false;
						}
						if (!nextNull) { // next month isn't null
							BeanDay tmp = _listDay.get(iNext);
							IfDiff: {
								if (!(tmp.getYear() != dayNext.getYear() || tmp.getMonth() != dayNext.getMonth() || tmp.getDay() != dayNext.getDay())) {
									nextNull = false;
									break IfDiff;
								}
								nextNull = true;
							}
						}
						if (nextNull) {
							// Inserted when index was the last entry or the next entry is another
							// day, then scrolled into view.
							_listDay.add(iNext, dayNext);
							_lv.setSelection(iNext);
						}
					}
					// Runs after every successful reply, so the adapter shows whatever parseRs
					// stored even when no day was added.
					_adapter.notifyDataSetChanged();
				}
				// Dismissed on failure too, and in that case the list is left unchanged.
				dialogLoading.dismiss();
			}
		});
	}

	@Override
	BaseAdapter getAdapter() {
		return _adapter;
	}
}
