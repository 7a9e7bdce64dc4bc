/*
 * Lazily creates one shared holder for the rule list; the list stays null until setRules stores
 * it.
 */
package com.seldevan.mall.coupons;

import java.util.List;

/**
 * 优惠券的业务逻辑单例，保存规则列表信息
 */
final class LogicCoupons {
	private static LogicCoupons ins;
	private List<CouponsRuleDO1> rules;

	static LogicCoupons getIns() {
		if (ins == null) {
			ins = new LogicCoupons();
		}

		return ins;
	}

	final List<CouponsRuleDO1> getRules() {
		return rules;
	}

	final void setRules(List<CouponsRuleDO1> rules) {
		this.rules = rules;
	}

	private LogicCoupons() {
	}
}
