/*
 * One calendar day in a list of days, newest first. It holds the year, a zero-based month and the
 * day, plus that day's orders and money total, which are set through the ISetRsOrderAndTotal
 * callback. The orders stay null until set, and AdapterDay treats that as not yet loaded.
 */
package com.seldevan.mall.order;

import java.util.Calendar;
import java.util.List;

final class BeanDay implements LogicBase.ISetRsOrderAndTotal {
	private int year;
	private int month;
	private int day;
	
	private int total;
	/**
	 * Null means the day has not been queried yet.
	 */
	private List<OrderBean> listOrder;
	
	BeanDay(int year,int month,int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
	
	private BeanDay() {}
	
	/**
	 * Returns the calendar day before this one, the entry that follows it in the newest-first list.
	 */
	BeanDay getDayNext() {
		// Calendar handles the rollover, so month 0, day 1 steps back to month 11, day 31 of the
		// previous year.
		BeanDay rs = new BeanDay();
		Calendar cld = Calendar.getInstance();
		cld.set(year, month, day);
		cld.add(Calendar.DAY_OF_MONTH, -1);
		rs.year = cld.get(Calendar.YEAR);
		rs.month = cld.get(Calendar.MONTH);
		rs.day = cld.get(Calendar.DAY_OF_MONTH);
		
		return rs;
	}
	
	@Override
	public void set(final List<OrderBean> listOrder,final  int total) {
		this.listOrder = listOrder;
		this.total = total;
	}
	
	CharSequence getMonthText() {
		// The month is stored zero-based, so it gets +1 for display: month 0 prints as 1.
		return new StringBuilder().append(year).append('-').append(month+1).append('-').append(day);
	}
	
	int getTotal() {
		return total;
	}
	
	List<OrderBean> getListOrder() {
		return listOrder;
	}
	
	int getDateMonth() {
		// Packs year and month into one number that sorts in date order, such as year Y, month 11
		// giving Y*100+11.
		return year*100+month;
	}
	
	int getYear() {
		return year;
	}
	
	int getMonth() {
		return month;
	}
	
	int getDay() {
		return day;
	}
	
	/**
	 * 
	 * @param yearTarget
	 * @param monthTarget
	 * @param dayTarget
	 * @return <0本对象在参数的前；0为同一天；>0参数在本对象的前
	 */
	int compare(int yearTarget,int monthTarget,int dayTarget) {
		// Compares year, then month, then day, giving -1, 0 or 1; for example day 10 against
		// target day 12 of the same month gives -1.
		int rs = -1;
		if(year == yearTarget) {
			if(monthTarget == month) {
				if(dayTarget == day) {
					rs = 0;
				} else {
					if(dayTarget > day) {
						rs = -1;
					} else {
						rs = 1;
					}
				}
			} else {
				if(monthTarget > month) {
					rs = -1;
				} else {
					rs = 1;
				}
			}
		} else if(year > yearTarget) {
			rs = 1;
		} else {
			rs = -1;
		}
		return rs;
	}
	
}
