/*
 * Holds one spend-and-save coupon rule: the coupon value, the spend threshold, validity in hours
 * and the used count. It is built from JSON, or directly without a used count, and edited in place
 * with set. toString formats the rule as a readable line.
 */
package com.seldevan.mall.coupons;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;

import org.json.JSONObject;

/**
 * 满减优惠券的“规则”实体
 */
final class CouponsRuleDO2 {
	/** ID */
	private long id;
	/** 优惠券金额 */
	private int money;
	/** 满额 */
	private int full;
	/** 有效期，单位：小时 */
	private int valid;
	/** 已使用张数 */
	private int used;

	CouponsRuleDO2(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id", 0L);
		money = BbgJSONUtil.getInt(jo, "money", 0);
		full = BbgJSONUtil.getInt(jo, "full", 0);
		// The JSON key validity fills the valid field.
		valid = BbgJSONUtil.getInt(jo, "validity", 0);
		used = BbgJSONUtil.getInt(jo, "used", 0);
	}

	/**
	 * Arguments come in the order full, money, valid; used keeps its default of 0.
	 */
	CouponsRuleDO2(long id, int full, int money, int valid) {
		this.id = id;
		this.full = full;
		this.money = money;
		this.valid = valid;
	}

	/**
	 * Edits threshold, value and validity in place; id and used are left unchanged.
	 */
	void set(int full, int money, int valid) {
		this.full = full;
		this.money = money;
		this.valid = valid;
	}

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final int getMoney() {
		return money;
	}

	/**
	 * 获取满减规则描述
	 * @return 优惠券规则，例如“满100减15, 有效期24小时”
	 */
	@Override
	public String toString() {
		// Joins the full label, the threshold through MyUtils.getRealValue, the subtract label,
		// the value the same way, then the validity label, the raw hour count and the hour unit.
		return new StringBuilder().append(MyUtils.getString(R.string.full))
				.append(MyUtils.getRealValue(full))
				.append(MyUtils.getString(R.string.substrict))
				.append(MyUtils.getRealValue(money))
				.append(", ")
				.append(MyUtils.getString(R.string.coupons_valid))
				.append(valid)
				.append(MyUtils.getString(R.string.unit_hour))
				.toString();
	}

	final int getFull() {
		return full;
	}

	final int getValid() {
		return valid;
	}

	final int getUsed() {
		return used;
	}
}
