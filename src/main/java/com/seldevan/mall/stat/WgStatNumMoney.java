/*
 * Compound view pairing an order count with a money amount. It is used both for the header totals
 * and in each list row.
 */
package com.seldevan.mall.stat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;

public final class WgStatNumMoney extends LinearLayout {
	private TextView _tvNum, _tvMoney;

	public WgStatNumMoney(Context context, AttributeSet attrs) {
		super(context, attrs);

		final View v = LayoutInflater.from(context).inflate(R.layout.wg_stat_num_money, this, true);
		_tvMoney = (TextView) v.findViewById(R.id.wsnm_tv_money);
		_tvNum = (TextView) v.findViewById(R.id.wsnm_tv_num);
	}

	/**
	 * Money goes through MyUtils.showRealValue for display, while the count is shown as a plain
	 * decimal number.
	 */
	void setText(int money, int num) {
		MyUtils.showRealValue(_tvMoney, money);
		_tvNum.setText(Integer.toString(num));
	}
}
