/*
 * Parses one bill record from a JSONObject and presents it through IItemBill for display. Amounts
 * arrive as integer hundredths and are divided by 100 before formatting. When the record carries
 * no optType, its listDetail array is parsed into inner Detail entries, each a separate IItemBill
 * that reuses the parent bill's time. Both getOptResId methods map type codes to string resources,
 * with different code sets for a bill and for a detail.
 */
package com.seldevan.mall.finance;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 对象：账单
 */
class BeanItemBill implements IItemBill {

	private Long oid;
	private Integer type;
	/**
	 * 交易细节
	 */
	private List<Detail> listDetail;
	/**
	 * 交易描述
	 */
	private String descr;
	/**
	 * 交易时间
	 */
	private long optTime;
	/**
	 * 交易类型
	 */
	private int optType;
	/**
	 * 改变数量
	 */
	private int numChanged;
	/**
	 * 对应类型的余额
	 */
	private int balance;

	BeanItemBill(JSONObject jo) {
		this.oid = BbgJSONUtil.getLong(jo, "oid");
		this.type = BbgJSONUtil.getInt(jo, "type");
		this.descr = BbgJSONUtil.getString(jo, "descr");
		this.optTime = BbgJSONUtil.getLong(jo, "optTime", 0L);
		this.optType = BbgJSONUtil.getInt(jo, "optType", -1);
		// The JSON key "num" fills numChanged and "total" fills balance; missing values become 0.
		this.numChanged = BbgJSONUtil.getInt(jo, "num", 0);
		this.balance = BbgJSONUtil.getInt(jo, "total", 0);

		// listDetail is built only when optType is absent or -1; otherwise getListDetail returns
		// null.
		if (optType == -1) {
			JSONArray ja = BbgJSONUtil.getJSONArray(jo, "listDetail");
			listDetail = new ArrayList<Detail>(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				listDetail.add(new Detail(BbgJSONUtil.getJSONObjectAt(ja, i)));
			}
		}
	}

	Long getOid() {
		return oid;
	}

	Integer getType() {
		return type;
	}

	@Override
	public StringBuilder getBalance() {
		// For example, a total of 12345 is passed to parseDot2 as 123.45f.
		return MyUtils.parseDot2(balance / 100.0f);
	}

	@Override
	public StringBuilder getNumChanged() {
		return MyUtils.parseDot2(numChanged / 100.0f);
	}

	@Override
	public boolean isIncome() {
		// Only a strictly positive change counts as income; zero counts as outgoing.
		return numChanged > 0;
	}

	@Override
	public String getOptTime() {
		return MyUtils.getFormatDate(optTime);
	}

	@Override
	public String getDescr() {
		return descr;
	}

	@Override
	public int getOptResId() {
		int resId;
		// Codes 1, 7 and 12 have their own labels; every other code, including -1 for a
		// detail-bearing bill, shows af_opt_order.
		switch (optType) {
			case PARSE_MTYPE_DRAW:
				resId = R.string.af_opt_draw;
				break;
			case PARSE_MTYPE_DRAW_FEE:
				resId = R.string.af_opt_draw_fee;
				break;
			case PARSE_MTYPE_REFUND_TAX:
				resId = R.string.af_opt_refund_tax;
				break;
			default:
				resId = R.string.af_opt_order;
				break;
		}
		return resId;
	}

	List<Detail> getListDetail() {
		return listDetail;
	}

	/**
	 * Non-static, so each Detail can read its parent's optTime through BeanItemBill.this.
	 */
	class Detail implements IItemBill {
		/**
		 * 支付方式ID
		 */
		private Long pmid;
		/**
		 * 改变数量
		 */
		private int numChanged;
		/**
		 * 交易类型
		 */
		private int optType;
		private int balance;

		public Detail(JSONObject jo) {
			this.balance = BbgJSONUtil.getInt(jo, "total", 0);
			this.pmid = BbgJSONUtil.getLong(jo, "pmid");
			this.numChanged = BbgJSONUtil.getInt(jo, "num", 0);
			// A missing optType defaults to 0, which matches no case below and yields the empty
			// string.
			this.optType = BbgJSONUtil.getInt(jo, "optType", 0);
		}

		Long getPmid() {
			return pmid;
		}

		@Override
		public StringBuilder getNumChanged() {
			return MyUtils.parseDot2(numChanged / 100.0f);
		}

		@Override
		public boolean isIncome() {
			// Income is decided by type code 3 alone, not by the sign of num.
			return optType == PARSE_MTYPE_SHOP;
		}

		@Override
		public StringBuilder getBalance() {
			return MyUtils.parseDot2(balance / 100.0f);
		}

		@Override
		public String getDescr() {
			return null;
		}

		@Override
		public String getOptTime() {
			return BeanItemBill.this.getOptTime();
		}

		@Override
		public int getOptResId() {
			int resId;
			switch (optType) {
				// Codes 4 and 14 share one label; code 11 and any unlisted code fall through to
				// the empty string.
				case PARSE_MTYPE_COUR:
				case PARSE_MTYPE_COUR_BBG:
					resId = R.string.af_opt_cour;
					break;
				case PARSE_MTYPE_TAX:
					resId = R.string.af_opt_tax;
					break;
				case PARSE_MTYPE_SHOP:
					resId = R.string.af_opt_shop;
					break;
				case PARSE_MTYPE_MARKET:
					resId = R.string.af_opt_market;
					break;
				case PARSE_MTYPE_MALL:
					resId = R.string.af_opt_mall;
					break;
				case PARSE_MTYPE_MALL_BASE:
					resId = R.string.af_opt_mall_base;
					break;
				case PARSE_MTYPE_SHOP_UNIFY:
					resId = R.string.af_opt_shop_unify;
					break;
				default:
					resId = com.seldevan.common.R.string.empty;
					break;
			}
			return resId;
		}
	}
}
