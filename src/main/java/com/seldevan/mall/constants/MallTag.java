package com.seldevan.mall.constants;

/** 商城标签 */
public interface MallTag {
  /** 是否绑定了商城 */
  public final static int MALL_TAG_BIND_CAS = 1;
  /** 是否可以启用优惠券 */
  public final static int MALL_TAG_COUPONS = 2;
}
