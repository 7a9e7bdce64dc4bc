package com.seldevan.mall.order;

/**
 * Status codes, mostly bytes, with 11 and 12 as int. Neither numeric nor flow order is kept (33
 * comes after 54, 24 near the end), so check the whole list before picking a new value; all codes
 * are distinct and below 127.
 */
public interface OrderStatusNew {
	/** 未支付 */
	byte ORDER_STATUS_UNPAID = 0;
	/** 审核中 */
	byte ORDER_STATUS_UNVERIFY = 1;
	/** 审核中 */
	byte ORDER_STATUS_VERIFYING = 2;
	/** 已审核 */
	byte ORDER_STATUS_VERIFIED = 3;
	/** 旧-配送中 */
	byte ORDER_STATUS_NEW = 4;
	/** 约配达订单，发单后虚拟支付的 */
	byte ORDER_STATUS_SAW = 6;
	/** 商家已接单 */
	byte ORDER_STATUS_SHOP_ACCEPT = 9;
	/** 订单制作中 */
	int ORDER_STATUS_MAKING = 11;
	/** 订单已制作 */
	int ORDER_STATUS_MAKED = 12;
	/** 订单已制作 */
	byte ORDER_STATUS_SHOP_HAND_OUT = 14;
	/** 订单骑手接单 */
	byte ORDER_STATUS_SEND = 17;
	/** 平台处理中 */
	byte ORDER_STATUS_COUR_ORDER = 19;
	/** 待取货 */
	byte ORDER_STATUS_COUR_GOODS = 21;
	/** 已过高峰期 */
	byte ORDER_STATUS_COUR_OUT_TIME = 30;
	/** 途中站 */
	byte ORDER_STATUS_COUR_FIRST_STATION = 43;
	/** 中间工单 */
	byte ORDER_STATUS_COUR_MIDDLE_WORKER = 45;
	/** 最后站 */
	byte ORDER_STATUS_COUR_LAST_STATION = 47;
	/** 最后工单 */
	byte ORDER_STATUS_COUR_LAST_WORKER = 49;
	/** 订单接入异常 */
	byte ORDER_STATUS_ERROR_ELE = 51;
	/** 订单已放入取货点 */
	byte ORDER_STATUS_PUT_RIGHT = 54;
	/** 饿了么骑手已接单 */
	byte ORDER_STATUS_ELE_ACCEPT = 33;
	/** 饿了么骑手已配送 */
	byte ORDER_STATUS_ELE_DISPATCH = 35;
	/** 待取货 */
	byte ORDER_STATUS_COUR_ARRIVE = 60;
	/** 已取货 */
	byte ORDER_STATUS_GOT_GOODS = 70;
	/** 达达配送开始卖家收货 */
	byte ORDER_STATUS_DADA_GOODS_BACK = 37;
	/** 达达配送开始卖家收货 */
	byte ORDER_STATUS_DADA_GOODS_BACK_FINISH = 39;
	/** 约达订单取消 */
	byte ORDER_STATUS_DADA_CANCEL = 41;
	/** 配送完成 */
	byte ORDER_STATUS_COUR_FINISH = 65;
	/** 已完成 */
	byte ORDER_STATUS_FINISH = 85;
	/** 退单 */
	byte ORDER_STATUS_RETURN = 24;
	/** 退单完成 */
	byte ORDER_STATUS_RETURN_FINISHED = 27;
	/** 申请取消 */
	byte ORDER_STATUS_CANCEL_APPLY = 89;
	/** 驳回申请 */
	byte ORDER_STATUS_VERIFY_DISAGREE = 88;
	/** 取消退款中 */
	byte ORDER_STATUS_REFUNDING = 90;
	/** 取消退款中 */
	byte ORDER_STATUS_CANCEL_SECCESS = 91;
	/** 回库 */
	byte ORDER_STATUS_REBACK_STOCK = 92;
}
