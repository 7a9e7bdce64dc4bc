/*
 * Integer order type codes, from 0 for the basic kind up to 5 for TEAM_STORE, each named for where
 * an order comes from.
 */
package com.seldevan.mall.constants;

/** 订单类型：0-散客，1-商城，2-店铺扫码，3-店内点餐，4-外卖<br>
 * 0-基层
 * 0 - 免费
 */
public interface OrderType {

  public final static int SB = 0;
  /** 商城外卖 */
  public final static int MALL = 1;
  /**
   * Code 2 is the shop scan order listed in the type comment above.
   */
  public final static int SHOP_ON_LINE = 2;
  /** 店内用餐 */
  public final static int IN_SHOP = 3;
  /** 外卖 */
  public final static int TAKE_OUT = 4;

  /** 发起合买
   * 0 - 付款
   */
  public final static int TEAM = 4;
  
  public final static int TEAM_STORE = 5;

}
