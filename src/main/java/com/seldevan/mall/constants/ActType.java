/*
 * Activity type codes 0, 1 and 2, plus a flag of 256, which is bit 8 and clear of those codes.
 */
package com.seldevan.mall.constants;

/** 活动类型, 0:打折 1:减扣 2:百分比 */
public interface ActType {
	public final static int ACT_TYPE_DISCOUNT = 0;
	public final static int ACT_TYPE_SUB = 1;
	public final static int ACT_TYPE_SUB_PER = 2;

	public final static int BIT_FIRST_ORDER = 256;
}
