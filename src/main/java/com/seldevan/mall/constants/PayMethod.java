/*
 * Bit flags for payment methods, each a distinct power of two from 0x01 to 0x80, so several can be
 * OR-ed into one int and tested with a mask.
 */
package com.seldevan.mall.constants;

public interface PayMethod {
	/**
	 * The default set 0x06 is 0x02 | 0x04, the two flags listed just below.
	 */
	public final static int PAYMETHOD_DEF = 0x06;

	/** 线下扫码支付 */
	public final static int PAYMETHOD_OFFLINE = 0x01;
	/** 支付宝支付 */
	public final static int PAYMETHOD_ZHIFUBAO = 0x02;
	/** 是否支持微信 */
	public final static int PAYMETHOD_WECHAT = 0x04;
	/** 是否支持银联 */
	public final static int PAYMETHOD_YINLIAN = 0x08;
	/** 是否支持变变购付款 */
	public final static int PAYMETHOD_BBG = 0x10;
	/** 自己app支付 */
	public final static int PAYMETHOD_SELF = 0x20;
	/** 刷卡 */
	public final static int PAYMETHOD_CARD = 0x40;
	/** 是否开启采购收货规则 */
	public final static int PAYMETHOD_ORG_BUY = 0x80;
}
