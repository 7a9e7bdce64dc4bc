/*
 * Holds relative request paths for the mall app as string constants, adding to the set inherited
 * from the common NetUrlBbg. Each value is a module segment and an action segment joined by one
 * slash, with no leading slash and no query string. The action segments mix camelCase and
 * snake_case, and the module prefix can differ even within one feature, so values must be copied
 * exactly rather than built from a pattern.
 */
package com.seldevan.mall.app;

public final class NetUrlBbg extends com.seldevan.common.util.NetUrlBbg {

	public static final String TITLE_SET_STATUS = "mer/set_status_title";

  /**
   * Order listing and statistics paths; ORDER_STAT and ORDER_STAT_MALL share the order module and
   * differ only in the action.
   */
  public static final String ORDER_GET_LIST = "order/getOrdersMall";

  public static final String MALL_GET_SHOP_LIST = "mall/get_shop_list_m";

  public static final String ORDER_GET_LIST_STAT = "order/get_order_list_stat";

  /**
   * Both pay QR code paths sit under the qrcode module, one to add a code and one to list them.
   */
  public static final String QRCODE_ADD_PAY_CODE = "qrcode/addPayCode";

  public static final String QRCODE_GET_PAY_CODES = "qrcode/getQrcodesPay";

  public static final String OPT_FUNCTION = "mer/opt_function";

  public static final String SHOP_GET_BASE = "shop/getBaseInfo";

  /**
   * Coupon paths are split across two modules: rule calls use mall, while detail, issue and list
   * calls use mer.
   */
  public static final String COUPONS_SET_RULE = "mall/setCouponsRule";

  public static final String COUPONS_GET_RULES = "mall/getCouponsRules";

  public static final String COUPONS_GET_DETAIL = "mer/getCouponsDetail";

  public static final String COUPONS_ISSUE = "mer/issue_coupons";

  public static final String COUPONS_GET_LIST = "mer/getCouponsList";

  public static final String COUPONS_ADD_RULE = "mall/addCouponsRule";

  public static final String ORDER_STAT = "order/stat";

  public static final String ORDER_STAT_MALL = "order/statMall";

  /**
   * Link creation and lookup share the business module.
   */
  public static final String LINK_CREATE = "business/create_link";

  public static final String LINK_GET = "business/get_link";

	public static final String LOGIN_MAIN = "mall/mallLogin";

  public static final String MALL_GET_INFO = "mall/getMallInfo";

	/**
	 * From here to MALL_SET_SHOP_TAG every path uses the mall module with snake_case actions. The
	 * _c variants form their own set of get, del, set, status and sn actions.
	 */
	public static final String MALL_ADD_SHOP = "mall/add_shop";

	public static final String MALL_GET_SHOP_C = "mall/get_shop_c";

	public static final String MALL_DEL_SHOP_C = "mall/del_shop_c";

	public static final String MALL_SET_SHOP_C = "mall/set_shop_c";

	public static final String MALL_SET_SHOP_C_STATUS = "mall/set_shop_c_status";

	public static final String MALL_SET_SHOP_C_SN = "mall/set_shop_c_sn";

	public static final String MALL_SET_SHOP_SN = "mall/set_shop_sn";

	public static final String MALL_SET_SHOP = "mall/set_shop_info";

	public static final String MALL_SET_SHOP_STATUS = "mall/set_shop_status";

	public static final String MALL_SET_SHOP_TAG = "mall/set_shop_tag";

	//derived------------------------------------------
	public static final String GET_INCOME = "org/get_income";

	/**
	 * Organization purchase paths mix the org and mer modules.
	 */
	public static final String ORG_ADD = "org/addOrg";

	public static final String ORG_BUY_GET_CAP = "mer/get_org_buy_cap";

	public static final String ORG_BUY_GET_BILL = "mer/get_org_buy_bill";

	public static final String ORG_BUY_CHARGE = "mer/charge";

	public static final String ORG_BUY_SET_COOP_STATUS = "mer/set_status_org_buy_coop";

	public static final String ORG_BUY_GET_LIST = "mer/get_org_buy_list";

	public static final String SHOP_GET_INFO = "shop/get_stall_info";

	//公告------------------------------------------

	public static final String NOTICE_SET_SN = "mer/set_sn_notice";
	/**
	 * All notice paths use the mer module with snake_case actions.
	 */
	public static final String NOTICE_SET_STATUS = "mer/set_status_notice";
	public static final String NOTICE_DEL = "mer/del_notice";
	public static final String NOTICE_SET = "mer/set_notice";
	public static final String NOTICE_ADD = "mer/add_notice";
	public static final String NOTICE_GET_LIST = "mer/get_notice_list";

	/**
	 * ORDER_GET_DETAIL uses the ct module, unlike the other order paths in this class.
	 */
	public static final String ORDER_GET_DETAIL = "ct/getOrderDetailShop";

	public static final String ORDER_GET_ITEM = "order/get_order_item_mall";

	//员工-------------------------------------------
	public static final String WORKER_GET = "mer/getWorker";

	/**
	 * Worker paths all use the mer module. WORKER_GET and WORKER_GET_LIST have camelCase actions,
	 * while the rest use snake_case.
	 */
	public static final String WORKER_GET_LIST = "mer/getWorkerList";

	public static final String WORKER_RESET_PASSWD = "mer/reset_passwd";

	public static final String WORKER_ADD = "mer/add_worker";

	public static final String WORKER_BIND = "mer/bind_worker";

  public static final String WORKER_SET = "mer/set_worker";

  public static final String WORKER_SET_STATUS = "mer/set_worker_status";

	/**
	 * Unlike the other SHOP_ constants, this one sits under mer rather than shop.
	 */
	public static final String SHOP_GET_TEAM = "mer/getTeam";

  public static final String GET_WX_RECEIVER = "user/get_wx_receiver";

  public static final String SHOP_SEARCH_BY_ACCOUNT = "shop/search_shop_by_account";

}
