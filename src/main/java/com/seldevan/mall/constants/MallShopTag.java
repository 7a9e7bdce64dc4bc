package com.seldevan.mall.constants;

/**
 * <ul> 商城门店tag标记:
 * <li>1 - 门店映射id
 * <li>2 - 是否启用模板(自己新建适用于自己的商城模板)
 * <li>8 - 特大字体
 * <li>32 - 是否允许店铺给用户推送消息
 * </ul>
 * */
public interface MallShopTag {

  /** 商城门店Tag -- 太大字体 */
  public final static int MALL_SHOP_BIT_ADDR = 1 << 3;
  /** 商城门店Tag -- 是否启用商城模板 */
  public final static int MALL_SHOP_BIT_TEMPL = 1 << 1;
  /** 商城门店Tag -- 门店是否可以推送消息 */
  public final static int MALL_SHOP_BIT_PUSH = 1 << 5;

  /**
   * The tag bits here are 8, 2 and 32; value 1 is the bit the header lists for the shop mapping
   * id.
   */
  public final static int MALL_ID_TYPE_OUT_LINK = 1;

}
