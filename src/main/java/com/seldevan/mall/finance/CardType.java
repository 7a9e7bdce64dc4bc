package com.seldevan.mall.finance;

/**
 * <p>
 * 收款账号类型
 */
interface CardType {

    int CARD_TYPE_BANK = 0; //银行卡
    int CARD_TYPE_ALIPAY = 1; //支付宝
    int CARD_TYPE_WECHAT = 2; //微信
    int CARD_TYPE_BBG = 3; //平台公共账号

    /**
     * Designated restaurant types start at 128, apart from the basic codes 0-3.
     */
    int CARD_TYPE_BANK_CO = 128; //指定类型 - 餐厅银行卡
    int CARD_TYPE_ALIPAY_CO = 129; //指定类型 - 餐厅支付宝
    int CARD_TYPE_WECHAT_CO = 130; //指定类型 - 餐厅微信
}
