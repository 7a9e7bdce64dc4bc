/*
 * Shop status codes as consecutive ints 0 to 4, one per state of a shop.
 */
package com.seldevan.mall.constants;

public interface ShopStatus {
	/** 申请中 */
	public final static int STATUS_SHOP_NEW = 0;
	/** 普通状态 */
	public final static int STATUS_SHOP_NORMAL = 1;
	/** 暂停营业 */
	public final static int STATUS_SHOP_SUSPEND = 2;
	/** 已关闭 */
	public final static int STATUS_SHOP_CLOSED = 3;
	/** 违规店铺 */
	public final static int STATUS_SHOP_ILLEGAL = 4;
}
