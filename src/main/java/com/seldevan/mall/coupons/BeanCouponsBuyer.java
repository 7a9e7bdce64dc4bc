/*
 * Holds one coupon receiver built from a JSON object: ids, name, phone, count and time. Values are
 * set once in the constructor and only read afterwards.
 */
package com.seldevan.mall.coupons;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONObject;

/**
 * 优惠券领取者信息实体
 */
final class BeanCouponsBuyer {
	/** ID */
	private Long id;
	/** 用户ID */
	private Long uid;
	private String name;
	private String tel;
	private int num;
	private long time;

	BeanCouponsBuyer(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id");
		uid = BbgJSONUtil.getLong(jo, "uid");
		name = BbgJSONUtil.getString(jo, "name");
		tel = BbgJSONUtil.getString(jo, "tel");
		// num and time fall back to 0 when absent; id, uid, name and tel use the getters without a
		// default.
		num = BbgJSONUtil.getInt(jo, "num", 0);
		time = BbgJSONUtil.getLong(jo, "time", 0L);
	}

	Long getId() {
		return id;
	}

	Long getUid() {
		return uid;
	}

	String getName() {
		return name;
	}

	String getTel() {
		return tel;
	}

	int getNum() {
		return num;
	}

	long getTime() {
		return time;
	}
}
