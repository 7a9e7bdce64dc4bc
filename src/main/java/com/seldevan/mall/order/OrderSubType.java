package com.seldevan.mall.order;

/**
 * Package-private. 127 is the largest value a byte can hold.
 */
interface OrderSubType {
	/** 折扣 */
	byte SUB_TIP_DISCOUNT = 0;
	/** 满减 */
	byte SUB_TIP_FULL = 1;
	/** 满减按比例 */
	byte SUB_TIP_FULL_PER = 2;
	/** 积分抵扣 */
	byte SUB_POINT = 50;
	/** 优惠券 */
	byte SUB_COUPONS = 127;
}
