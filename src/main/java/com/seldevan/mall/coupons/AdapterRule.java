/*
 * Adapts the rule list to rows showing value, validity date, totals and compensation. Received,
 * unused and total compensation are not stored in the rule; each is worked out per row from num,
 * remain, used and compensation. Row views are recycled through a holder kept in the view's tag.
 */
package com.seldevan.mall.coupons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;

import java.util.List;

/**
 * 红包列表界面的“规则”列表适配器
 */
final class AdapterRule extends BaseAdapter {
	private LayoutInflater _inf;
	private List<CouponsRuleDO1> _rules;

	AdapterRule(Context mContext, List<CouponsRuleDO1> rules) {
		_inf = LayoutInflater.from(mContext);
		_rules = rules;
	}

	@Override
	public int getCount() {
		return _rules.size();
	}

	@Override
	public CouponsRuleDO1 getItem(int position) {
		return _rules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;

		if (v == null) {
			// Inflated without a parent; the holder caches all eight text views so recycled rows
			// skip the lookups.
			v = _inf.inflate(R.layout.coupons_item, null);
			holder = new ViewHolder();

			holder.tvValue = (TextView) v.findViewById(R.id.ci_tv_value);
			holder.tvValid = (TextView) v.findViewById(R.id.ci_tv_valid);
			holder.tvNumAll = (TextView) v.findViewById(R.id.ci_tv_num_all);
			holder.tvNumGot = (TextView) v.findViewById(R.id.ci_tv_num_got);
			holder.tvNumUsed = (TextView) v.findViewById(R.id.ci_tv_num_used);
			holder.tvNumUnused = (TextView) v.findViewById(R.id.ci_tv_num_unused);
			// The view id keeps the spelling compensaction, like the rule's field.
			holder.tvCompensation = (TextView) v.findViewById(R.id.ci_tv_compensaction);
			holder.tvCompensactionAll = (TextView) v.findViewById(R.id.ci_tv_compensaction_all);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		CouponsRuleDO1 coupons = _rules.get(position);

		// Money goes through MyUtils.getMoneyWithLabel and the deadline through MyUtils.getDayFull
		// rather than being shown raw.
		holder.tvValue.setText(MyUtils.getMoneyWithLabel(coupons.getMoney()));
		holder.tvValid.setText(MyUtils.getDayFull(coupons.getDeadline()));
		holder.tvNumAll.setText(Integer.toString(coupons.getNum()));

		// The received count is the total minus the remaining. For example, num 10 and remain 3
		// give 7 received. With 2 used, 5 show as unused.
		int got = coupons.getNum() - coupons.getRemain();
		holder.tvNumGot.setText(Integer.toString(got));
		holder.tvNumUsed.setText(Integer.toString(coupons.getUsed()));
		holder.tvNumUnused.setText(Integer.toString(got - coupons.getUsed()));
		holder.tvCompensation.setText(MyUtils.getMoneyWithLabel(coupons.getCompensaction()));
		// Total compensation is the per-coupon amount times the used count, multiplied as ints
		// before formatting: for example 5 times 2 used gives 10.
		holder.tvCompensactionAll.setText(MyUtils.getMoneyWithLabel(coupons.getCompensaction() * coupons.getUsed()));

		return v;
	}

	private class ViewHolder {
		TextView tvValue;
		TextView tvValid;
		TextView tvNumAll;
		TextView tvNumGot;
		TextView tvNumUsed;
		TextView tvNumUnused;
		TextView tvCompensation;
		TextView tvCompensactionAll;
	}
}
