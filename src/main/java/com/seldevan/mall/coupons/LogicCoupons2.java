/*
 * Lazily creates one shared holder for the spend-and-save rule list, which stays null until
 * setRules stores it.
 */
package com.seldevan.mall.coupons;

import java.util.List;

/**
 * 满减优惠券的业务逻辑单例，用于存储规则
 */
final class LogicCoupons2 {
	private static LogicCoupons2 ins;
	private List<CouponsRuleDO2> rules;

	static LogicCoupons2 getIns() {
		if (ins == null) {
			ins = new LogicCoupons2();
		}

		return ins;
	}

	final List<CouponsRuleDO2> getRules() {
		return rules;
	}

	final void setRules(List<CouponsRuleDO2> rules) {
		this.rules = rules;
	}

	private LogicCoupons2() {
	}
}
