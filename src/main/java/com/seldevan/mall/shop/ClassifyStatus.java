package com.seldevan.mall.shop;

/**
 * 店铺分类的状态
 */
interface ClassifyStatus {
	/** 正常 **/
	int CLASSIFY_STATUS_NORMAL = 0;
	/** 休息 **/
	int CLASSIFY_STATUS_OFFLINE = 1;
}
