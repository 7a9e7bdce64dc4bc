/*
 * Holds one coupon's id and name from the list response, plus three detail lists that stay null
 * until the detail request sets them. The detail screen treats a null issued list as not yet
 * loaded. Getters return the stored lists themselves, so callers that append to them change what
 * every holder of this object sees.
 */
package com.seldevan.mall.coupons;

import com.seldevan.common.util.BbgJSONUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 优惠券信息实体
 */
public final class BeanCoupons {
	/** 优惠券ID */
	private Long id;
	/** 优惠券名称 */
	private String name;
	/** 优惠券的网址列表 */
	private List<String> issued;
	/** 已领取的用户 */
	private List<BeanCouponsBuyer> received;
	/** 已使用的用户 */
	private List<BeanCouponsBuyer> used;

	/**
	 * Only id and name are read here; the detail lists come later through the setters.
	 */
	BeanCoupons(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id");
		name = BbgJSONUtil.getString(jo, "name");
	}

	Long getId() {
		return id;
	}

	String getName() {
		return name;
	}

	List<String> getIssued() {
		// Returns the stored list, not a copy; ActIssue appends to it directly.
		return issued;
	}

	void setIssued(List<String> issued) {
		this.issued = issued;
	}

	List<BeanCouponsBuyer> getReceived() {
		return received;
	}

	void setReceived(List<BeanCouponsBuyer> received) {
		this.received = received;
	}

	List<BeanCouponsBuyer> getUsed() {
		return used;
	}

	void setUsed(List<BeanCouponsBuyer> used) {
		this.used = used;
	}
}
