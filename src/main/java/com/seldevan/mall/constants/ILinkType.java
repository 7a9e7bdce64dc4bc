package com.seldevan.mall.constants;

/**
 * Byte constants must stay within -128 to 127; LINK_COUPONS already sits at 127, the largest a
 * byte holds.
 */
public interface ILinkType {
	/**
	 * 企业编辑扫码查看固件信息<br>
	 * fk={uid}<br>
	 * 1.uid==fk, 管理模式<br>
	 * 2.uid!=fk, 查看模式<br>
	 * <font color='green'>参数: fk-商城id</font>
	 */
	public final static byte LINK_MALL = 80;
	/**
	 * 打开购物车页面<br>
	 * <font color='yellow'>参数: fk-商城id</font>
	 */
	public final static byte LINK_MALL_ORDER = 88;
	/**
	 * ? 邮寄地址
	 */
	public final static byte LINK_MALL_POST = 89;
	/**
	 * <font color='red'>优惠券</font><br>
	 * f - 优惠券映射id
	 */
	public final static byte LINK_COUPONS = 127;
}
