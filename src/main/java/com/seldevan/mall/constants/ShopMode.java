/*
 * Short codes 0 to 2 for a shop's mode of operation.
 */
package com.seldevan.mall.constants;

public interface ShopMode {
	/** 自营店铺 */
	public final static short MODE_SELF = 0;
	/** 入驻店铺 */
	public final static short MODE_STORE = 1;
	/** 专柜 */
	public final static short MODE_STALL = 2;
}
