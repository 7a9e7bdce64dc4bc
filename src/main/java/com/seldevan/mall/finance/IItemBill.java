package com.seldevan.mall.finance;

/**
 * <p>
 * 接口：账单item
 */
interface IItemBill {

	/**
	 * 剩余额度
	 *
	 * @return StringBuilder
	 */
	StringBuilder getBalance();

	/**
	 * 改变数量
	 *
	 * @return StringBuilder
	 */
	StringBuilder getNumChanged();

	/**
	 * 是否收入、进账
	 *
	 * @return boolean
	 */
	boolean isIncome();

	/**
	 * 获取操作时间
	 *
	 * @return String
	 */
	String getOptTime();

	/**
	 * 获取描述
	 *
	 * @return String
	 */
	String getDescr();

	/**
	 * 获取交易类型
	 *
	 * @return int
	 */
	int getOptResId();

	/**
	 * 兑换赠送
	 */
	int PARSE_MTYPE_SHOP_UNIFY = 2; // 兑换赠送
	/**
	 * 餐厅收入
	 */
	int PARSE_MTYPE_SHOP = 3;
	/**
	 * 收款
	 */
	int PARSE_MTYPE_COUR = 4;
	/**
	 * 增加采购预算
	 */
	int PARSE_MTYPE_MARKET = 5;
	/**
	 * 购买分类
	 */
	int PARSE_MTYPE_MALL = 8;
	/**
	 * 代收增值税
	 */
	int PARSE_MTYPE_TAX = 9;
	/**
	 * 提现
	 */
	int PARSE_MTYPE_DRAW = 1;
	/**
	 * 提现手续费
	 */
	int PARSE_MTYPE_DRAW_FEE = 7;
	/**
	 * 退回增值税
	 */
	int PARSE_MTYPE_REFUND_TAX = 12;
	/**
	 * 餐厅采购款代收代付
	 */
	int PARSE_MTYPE_COUR_TAX = 11;
	/**
	 * 平台收取增值税
	 */
	int PARSE_MTYPE_COUR_BBG = 14;
	/**
	 * 商城采购款代收代付
	 */
	int PARSE_MTYPE_MALL_BASE = 13;
}
