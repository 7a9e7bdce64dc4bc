/*
 * Integer codes for the four receiving-account states listed in BeanCard's status field.
 */
package com.seldevan.mall.finance;

/**
 * <p>
 * 收款帐户狀態：0-新增；1-新增已处理；2-默认；3-无效
 */
interface CardStatus {

    int CARD_STATUS_NEW = 0;
    int CARD_STATUS_NORMAL = 1;
    int CARD_STATUS_DEF = 2;
    int CARD_STATUS_REFUSE = 3;
}
