/*
 * Reads one deduction entry from JSON: id, type, subId and fee, where a missing type or fee
 * defaults to 0. getTypeResid maps the type constants from OrderSubType to label string resources.
 */
package com.seldevan.mall.order;

import com.seldevan.common.util.BbgJSONUtil;
import com.bianbiangou.mall.R;

import org.json.JSONObject;

final class BeanSub implements OrderSubType {
	private Long id;
	private byte type;
	private Long subId;
	private int fee;
	
	BeanSub(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id");
		// The type is narrowed to a byte to match the OrderSubType constants.
		type = (byte)BbgJSONUtil.getInt(jo, "type", 0);
		subId = BbgJSONUtil.getLong(jo,"subId");
		fee = BbgJSONUtil.getInt(jo, "fee", 0);
	}

	/**
	 * @return the id
	 */
	Long getId() {
		return id;
	}
	
	int getTypeResid() {
		int rs;
		switch (type) {
		case SUB_POINT:
			rs = R.string.od_tv_point;
			break;
		case SUB_TIP_DISCOUNT:
			rs = R.string.shop_act_type_0;
			break;
		case SUB_TIP_FULL:
			rs = R.string.shop_act_type_1;
			break;
		case SUB_TIP_FULL_PER:
			rs = R.string.shop_act_type_2;
			break;
		case SUB_COUPONS:
			rs = R.string.coupons;
			break;
		default:
			// Any unknown type gets the common empty string resource, so the row shows no label.
			rs = com.seldevan.common.R.string.empty;
			break;
		}
		
		return rs;
	}

	/**
	 * @return the subId
	 */
	Long getSubId() {
		return subId;
	}

	/**
	 * @return the fee
	 */
	int getFee() {
		return fee;
	}
}
