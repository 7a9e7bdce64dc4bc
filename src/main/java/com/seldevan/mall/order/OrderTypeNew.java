/*
 * Declares byte codes that name each kind of order; the values fall in loose groups (1 to 5, water
 * 11 to 20, shop 21 to 29, wholesale 40, in-store 60 to 83, and 124 to 127). The constants are not
 * declared in numeric order, so look for a free number by value rather than by position. Every
 * value shown is distinct and fits in a signed byte, so a new code must lie between 0 and 127 and
 * must not repeat any of them.
 */
package com.seldevan.mall.order;

public interface OrderTypeNew {
	/**
	 * Codes 1, 2 and 3 carry no comment here; they are distinct from every other code in this
	 * interface.
	 */
	byte TYPE_PAY_SCAN = 1;
	byte TYPE_PAY_CODE = 2;
	byte TYPE_CARD_SHOP = 3;
	/** 微信端商家下单 */
	byte TYPE_ORG_BUY_SHOP = 5;
	/** 微信端购买水 */
	byte TYPE_WATER_ON = 11;
	/** 商家点单水 */
	byte TYPE_WATER_OFF = 12;
	/** 微信端购买水 */
	byte TYPE_WATER_SHOP_ON = 13;
	/** 商家点单水 */
	byte TYPE_WATER_SHOP_OFF = 14;
	/** 微信端加盟商销售购买水 */
	byte TYPE_WATER_DEALER_ON = 15;
	/** 加盟商点单水 */
	byte TYPE_WATER_DEALER_OFF = 16;
	/** 微信端分销商网销购买水 */
	byte TYPE_WATER_DEALER_SHOP_ON = 17;
	/** 分销商点单水 */
	byte TYPE_WATER_DEALER_SHOP_OFF = 18;
	/** 水充值 */
	byte TYPE_WATER_CHARGE = 19;
	/** 水桶 */
	byte TYPE_WATER_BUCKET = 20;
	/** 消费者在商城下单线上支付 */
	byte TYPE_SHOP_ON = 21;
	/** 消费者在商城下单线上支付 */
	byte TYPE_SHOP_LESSOR_ON = 22;
	/** 商家扫码下单 */
	byte TYPE_SHOP_OFF_SCAN = 23;
	/** 出租商品商家扫码下单 */
	byte TYPE_SHOP_LESSOR_OFF_SCAN = 24;
	/** 商家输入内码下单 */
	byte TYPE_SHOP_OFF_CODE = 25;
	/** 出租商品商家输入内码下单 */
	byte TYPE_SHOP_LESSOR_OFF_CODE = 26;
	/** 退单退款用，不用于下单 */
	byte TYPE_SHOP_OFF_SELF_HELP = 27;
	/** 小程序下买手货单 */
	byte TYPE_SHOP_ADVANCE = 28;
	/** 小程序下职代买货单 */
	byte TYPE_SHOP_LESSOR_SELF_HELP = 29;
	/** 批发 */
	byte TYPE_WHOLESALE = 40;
	/**
	 * These two sit among the higher codes, and 127 is Byte.MAX_VALUE, so no type code can be
	 * larger than TYPE_HELP_BUY while the fields stay byte.
	 */
	byte TYPE_HELP_COUR = 126;
	byte TYPE_HELP_BUY = 127;
	/** 线上支付到店，顾客扫码下单骑手配送 */
	byte TYPE_CT_COUR_ON = 60;
	/** 线上支付到店，顾客扫码下单顾客配送 */
	byte TYPE_CT_COUR_ON_LESSOR = 62;
	/** 线下支付到店，店员扫码下单骑手配送 */
	byte TYPE_CT_COUR_OFF = 61;
	/** 线下支付到店，店员扫码下单顾客配送 */
	byte TYPE_CT_COUR_OFF_LESSOR = 63;
	/** 线上支付到店自取，顾客扫码下单 */
	byte TYPE_CT_INSHOP_ON = 64;
	/** 线下支付到店自取，店员扫码下单 */
	byte TYPE_CT_INSHOP_OFF = 66;
	/** 线下支付到店自取，顾客扫码下单 */
	byte TYPE_CT_INSHOP_SCAN = 65;
	/** 线上支付外带，顾客扫码下单 */
	byte TYPE_CT_TAKEN_ON = 67;
	/** 线下支付外带，顾客扫码下单 */
	byte TYPE_CT_TAKEN_SCAN = 68;
	/** 线下支付外带，店员扫码下单 */
	byte TYPE_CT_TAKEN_OFF = 69;
	/** 线上支付团购到店，顾客扫码下单骑手配送 */
	byte TYPE_CT_TEAM_ON = 70;
	/** 线下支付团购到店，店员扫码下单骑手配送 */
	byte TYPE_CT_TEAM_OFF = 71;
	/** 线上支付团购到店，顾客扫码下单顾客配送 */
	byte TYPE_CT_TEAM_ON_LESSOR = 72;
	/** 线下支付团购到店，店员扫码下单顾客配送 */
	byte TYPE_CT_TEAM_OFF_LESSOR = 73;
	/** 扫桌码接单 */
	byte TYPE_CT_DESK_ON = 74;
	/** 扫台码自己接单 */
	byte TYPE_CT_DESK_SCAN = 75;
	/** 扫台码点单自己支付 */
	byte TYPE_CT_DESK_OFF_PAY_SCAN = 76;
	/** 扫台码点单消费者输入内码支付 */
	byte TYPE_CT_DESK_OFF_PAY_CODE = 77;
	/** 顾客外带发单线上支付到店 */
	byte TYPE_CT_DESK_ON_LESSOR = 78;
	/** 顾客外带发单扫商家台码 */
	byte TYPE_CT_DESK_SCAN_LESSOR = 79;
	/** 顾客外带发单扫商家台码自己支付 */
	byte TYPE_CT_DESK_OFF_LESSOR_PAY_SCAN = 80;
	/** 顾客外带发单扫商家台码输入内码支付 */
	byte TYPE_CT_DESK_OFF_LESSOR_PAY_CODE = 81;
	/** 先快递上门 */
	byte TYPE_CT_ADVANCE_ON = 82;
	/** 先买手上门 */
	byte TYPE_CT_ADVANCE_OFF = 83;

	/** 绑卡扫码不下单 */
	byte TYPE_BGYPSL = 124;
	/** 维修 */
	byte TYPE_REPAIR = 125;

}
