package com.seldevan.mall.shop;

public interface ShopType {
	int TYPE_CATER = 0x01;// 餐饮屋
	int TYPE_RETAILER = 0x02;// 零售商
	/**
	 * 0x03 is the union of the 0x01 and 0x02 bits.
	 */
	int TYPE_FRESH = 0x03;// 生鲜
	int TYPE_WHOLESALER = 0x08;// 批发商

	int TYPE_AGENT_BUYER = 0x20;// 代买
	int TYPE_AGENT_WORK = 0x40;// 代工

}
