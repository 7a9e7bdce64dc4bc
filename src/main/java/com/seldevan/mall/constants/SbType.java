/*
 * Business type codes: the plain values 0, 1 and 3, the single bits 8, 32 and 64, and one combined
 * code.
 */
package com.seldevan.mall.constants;

public interface SbType {
	/** 零售 */
	public final static int TYPE_RETAILER = 0;
	/** 餐饮 */
	public final static int TYPE_CATER = 1;
	/** 生鲜 */
	public final static int TYPE_FRESH = 3;
	/** 餐饮批发 */
	public final static int TYPE_WHOLESALER = 1 << 3;
	/** 代理采购 */
	public final static int TYPE_AGENT_BUYER = 1 << 5;
	/** 代理技工 */
	public final static int TYPE_AGENT_WORK = 1 << 6;

	/**
	 * (1 << 6) | (1 << 0) = 64 | 1 = 65, the agent-work bit plus bit 0.
	 */
	public final static int TYPE_REPAIR = (1 << 6) | (1 << 0);
}
