package com.seldevan.mall.hr;

/** 工人权限 */
public interface MallPerm {
	/** 统计 */
	public final static int MALL_PERM_STAT = 0x1 ;
	/** 查看商铺信息 */
	public final static int MALL_PERM_SEE_SHOP = 0x2 ;
	/** 设置商铺信息 */
	public final static int MALL_PERM_SET_SHOP = 0x4 ;
	/** [设置|查看] {订单流转(接单|派送等送餐订单),...} */
	public final static int MALL_PERM_SET_SN = 0x8 ;
}
