/*
 * Holds one order for the order screens, filled in stages. The constructor reads summary fields
 * from JSON, and setDetail reads detail fields either from a JSON reply or from a database cursor.
 * setShop copies the shop's name, phone and address. Courier fields are read only when the values
 * they depend on are positive, so a skipped field keeps its earlier value. getStatusResid and
 * getTypeResid turn the status and type codes into string resources for display.
 */
package com.seldevan.mall.order;

import android.database.Cursor;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;
import com.seldevan.mall.bean.OrderGoodsBean;
import com.seldevan.mall.constants.OrderType;
import com.seldevan.mall.constants.PayMethod;
import com.seldevan.mall.shop.CourMethod;
import com.seldevan.mall.shop.ShopBean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderBean implements OrderType, PayMethod, OrderStatusNew {
	private Long id;
	private int sn;
	private String name;
	private String tel;
	private String addr;

	private Long sid;
	private int courMethod;

	private Integer freight;
	private Integer courFee;
	private String remark;
	private int status;
	private long orderTime, timeLast;
	private BeanSub[] listSub;

	private int payMethod;
	private String sName;
	private String sTel;
	private String sAddr;
	private String title;
	private String orgBuy;

	private int feeSub;
	private int total;
	private Long uid;
	private OrderGoodsBean[] listGoods;

	private long courId;
	private int feePack;
	private String timeExpe;

	private long courWorkerId;
	private String courWorkerName;
	private String courWorkerTel;

	private int feeCompensation;

	private int point;

	private int type;
	private int score;
	private int scoreCour;
	private int scene;

	/**
	 * Missing values fall back to -1 for sn and status, and to 0 for orderTime, total, type and
	 * score. payMethod falls back to PAYMETHOD_WECHAT, while id and sid use the lookups that take
	 * no default.
	 */
	public OrderBean(JSONObject jo) {
		this.id = BbgJSONUtil.getLong(jo, "id");
		this.sn = BbgJSONUtil.getInt(jo, "sn", -1);
		this.name = BbgJSONUtil.getString(jo, "name");
		this.addr = BbgJSONUtil.getString(jo, "addr");
		this.orderTime = BbgJSONUtil.getLong(jo, "orderTime", 0L);
		// timeExpe is stored as the result of MyUtils.getTimeExpe on the raw value and the order
		// time, so orderTime must be read before it.
		this.timeExpe = MyUtils.getTimeExpe(BbgJSONUtil.getLong(jo, "timeExpe", 0L),this.orderTime);
		this.tel = BbgJSONUtil.getString(jo, "tel");
		this.total = BbgJSONUtil.getInt(jo, "total", 0);
		this.status = BbgJSONUtil.getInt(jo, "status", -1);
		this.type = BbgJSONUtil.getInt(jo, "type", 0);
		this.sid = BbgJSONUtil.getLong(jo, "sid");
		this.score = BbgJSONUtil.getInt(jo, "score", 0);
		this.payMethod = BbgJSONUtil.getInt(jo, "payMethod", PAYMETHOD_WECHAT);
	}

	/**
	 * Only the name, phone and address are copied from the shop.
	 */
	public void setShop(ShopBean shop) {
		this.sName = shop.getName();
		this.sTel = shop.getTel();
		this.sAddr = shop.getAddr();
	}

	void setDetail(JSONObject jo) {
		this.courMethod = BbgJSONUtil.getInt(jo, "courMethod", 0);

		this.uid = BbgJSONUtil.getLong(jo, "uid");
		this.feeSub = BbgJSONUtil.getInt(jo, "feeSub", 0);
		this.feePack = BbgJSONUtil.getInt(jo, "feePack", 0);

		this.feeCompensation = BbgJSONUtil.getInt(jo, "feeCompensation", 0);
		// Unlike the constructor, a missing status here becomes 0 and overwrites the summary
		// value.
		this.status = BbgJSONUtil.getInt(jo, "status", 0);
		// Without a "time" value, the last time falls back to the order time read by the
		// constructor.
		this.timeLast = BbgJSONUtil.getLong(jo, "time", this.orderTime);

		this.point = BbgJSONUtil.getInt(jo, "point", 0);
		this.payMethod = BbgJSONUtil.getInt(jo, "payMethod", PAYMETHOD_WECHAT);
		this.title = BbgJSONUtil.getString(jo, "title");
		this.scene = BbgJSONUtil.getInt(jo, "scene", 0);

		this.timeExpe = MyUtils.getTimeExpe(BbgJSONUtil.getLong(jo, "timeExpe", 0L),this.orderTime);
		this.orgBuy = BbgJSONUtil.getString(jo, "orgBuy");

		this.courMethod = BbgJSONUtil.getInt(jo, "courMethod", 0);
		// The checks are nested. Remark and freight need courMethod > 0, courFee also needs courId
		// > 0, and the worker's name, phone and score also need courWorkerId > 0. Any skipped
		// field keeps its earlier value, including courId itself when courMethod is 0.
		if (courMethod > 0) {
			this.remark = BbgJSONUtil.getString(jo, "remark");
			this.freight = BbgJSONUtil.getInt(jo, "freight");
			if ((this.courId = BbgJSONUtil.getLong(jo, "courId", 0L)) > 0) {
				this.courFee = BbgJSONUtil.getInt(jo, "courFee");
				if ((this.courWorkerId = BbgJSONUtil.getLong(jo, "courWorkerId", 0L)) > 0) {
					this.courWorkerName = BbgJSONUtil.getString(jo, "courWorkerName");
					this.courWorkerTel = BbgJSONUtil.getString(jo, "courWorkerTel");

					this.scoreCour = BbgJSONUtil.getInt(jo, "scoreCour", 0);
				}
			}
		}

		// Goods and subs are read last because setSub relies on the feeSub value read above.
		setGoods(jo);
		setSub(jo);
	}

	private void setGoods(JSONObject jo) {
		// One OrderGoodsBean is built per element of "ogs", in array order.
		JSONArray array = BbgJSONUtil.getJSONArray(jo, "ogs");
		this.listGoods = new OrderGoodsBean[array.length()];
		for (int i = 0; i < this.listGoods.length; i++) {
			this.listGoods[i] = new OrderGoodsBean(BbgJSONUtil.getJSONObjectAt(array, i));
		}
	}

	private void setSub(JSONObject jo) {
		// With feeSub at 0 or less, "subs" is not read and listSub keeps its earlier value, which
		// is null on a fresh object.
		if (this.feeSub > 0) {
			JSONArray jaSub = BbgJSONUtil.getJSONArray(jo, "subs");
			int length = jaSub.length();
			this.listSub = new BeanSub[length];
			for (int i = 0; i < length; i++) {
				this.listSub[i] = new BeanSub(BbgJSONUtil.getJSONObjectAt(jaSub, i));
			}
		}
	}


	void setStatus(int status) {
		this.status = status;
	}

	Long getId() {
		return id;
	}

	int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	boolean isTeam() {
		// Either team type changes the wording of the accepted and got-goods statuses in
		// getStatusResid.
		return type == TEAM || type == TEAM_STORE;
	}

	Long getUid() {
		return uid;
	}

	public int getSn() {
		return sn;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getAddr() {
		return addr;
	}

	void setAddr(String addr) {
		this.addr = addr;
	}

	Long getSid() {
		return sid;
	}

	String getsName() {
		return sName;
	}

	String getsTel() {
		return sTel;
	}

	String getsAddr() {
		return sAddr;
	}

	int getPayMethod() {
		return payMethod;
	}

	String getOrgBuy() {
		return orgBuy;
	}

	String getTitle() {
		return title;
	}

	public String getTimeExpe() {
		return timeExpe;
	}

	int getCourMethod() {
		return courMethod;
	}

	
	/**
	 * Starts from the courier-time string. Taken and in-shop types pick their own labels, and any
	 * other type switches to the courier label only when isCourModeOnly is true.
	 */
	int getTypeResid(boolean isCourModeOnly) {
		int resid = com.bianbiangou.mall.R.string.od_tv_cour_time;
		switch (type) {
			case OrderTypeNew.TYPE_CT_TAKEN_ON: {
				resid = com.bianbiangou.mall.R.string.order_type_taken;
				break;
			}
			case OrderTypeNew.TYPE_CT_INSHOP_ON: {
				resid = com.bianbiangou.mall.R.string.order_type_inshop;
				break;
			}
			default:
				if(isCourModeOnly)
					resid=com.bianbiangou.mall.R.string.order_type_cour;
				break;
		}
		return resid;
	}

	long getCourId() {
		return courId;
	}
	long getCourWorkerId() {
		return courWorkerId;
	}

	String getCourWorkerName() {
		return courWorkerName;
	}

	String getCourWorkerTel() {
		return courWorkerTel;
	}

	Integer getFreight() {
		return freight;
	}

	Integer getCourFee() {
		return courFee;
	}

	String getRemark() {
		return remark;
	}

	int getStatus() {
		return status;
	}

	BeanSub[] getListSub() {
		return listSub;
	}
	public int getStatusResid() {
		// Any status not matched below keeps the empty string resource.
		int resid = com.seldevan.common.R.string.empty;
		switch (this.status) {
			case ORDER_STATUS_NEW: {
				resid = com.bianbiangou.mall.R.string.order_status_new;
				break;
			}
			case ORDER_STATUS_SAW: {
				resid = com.bianbiangou.mall.R.string.order_status_saw;
				break;
			}
			case ORDER_STATUS_SHOP_ACCEPT: {
				if (isTeam())
					resid = com.bianbiangou.mall.R.string.order_status_pack;
				else
					resid = com.bianbiangou.mall.R.string.order_status_accept;
				break;
			}
			case ORDER_STATUS_SHOP_HAND_OUT: {
				resid = com.bianbiangou.mall.R.string.order_status_handout;
				break;
			}
			case ORDER_STATUS_ELE_ACCEPT: {
				resid = com.bianbiangou.mall.R.string.order_status_ele_accept;
				break;
			}
			case ORDER_STATUS_ERROR_ELE: {
				resid = com.bianbiangou.mall.R.string.order_status_ele_error;
				break;
			}
			case ORDER_STATUS_ELE_DISPATCH: {
				resid = com.bianbiangou.mall.R.string.order_status_ele_dispatch;
				break;
			}
			case ORDER_STATUS_REFUNDING: {
				resid = com.bianbiangou.mall.R.string.order_status_refunding;
				break;
			}
			case ORDER_STATUS_CANCEL_SECCESS: {
				resid = com.bianbiangou.mall.R.string.order_status_cancel_suc;
				break;
			}
			case ORDER_STATUS_COUR_ORDER: {
				resid = com.bianbiangou.mall.R.string.order_status_cour_accept;
				break;
			}
			case ORDER_STATUS_COUR_GOODS: {
				if (isTeam())
					resid = com.bianbiangou.mall.R.string.order_status_cour;
				else
					resid = com.bianbiangou.mall.R.string.order_status_cour_got_goods;
				break;
			}
			case ORDER_STATUS_COUR_ARRIVE: {
				resid = com.bianbiangou.mall.R.string.order_status_cour_arrive;
				break;
			}
			case ORDER_STATUS_COUR_FINISH: {
				resid = com.bianbiangou.mall.R.string.order_status_cour_finish;
				break;
			}
			case ORDER_STATUS_GOT_GOODS: {
				resid = com.bianbiangou.mall.R.string.order_status_got_goods;
				break;
			}
			case ORDER_STATUS_COUR_FIRST_STATION: {
				resid = com.bianbiangou.mall.R.string.order_status_cour_first_station;
				break;
			}
			case ORDER_STATUS_COUR_MIDDLE_WORKER: {
				resid = com.bianbiangou.mall.R.string.order_status_cour_middle_worker;
				break;
			}
			case ORDER_STATUS_COUR_LAST_STATION: {
				resid = com.bianbiangou.mall.R.string.order_status_cour_last_station;
				break;
			}
			case ORDER_STATUS_COUR_LAST_WORKER: {
				resid = com.bianbiangou.mall.R.string.order_status_cour_last_worker;
				break;
			}
			// Both goods-back statuses share one message.
			case ORDER_STATUS_DADA_GOODS_BACK:
			case ORDER_STATUS_DADA_GOODS_BACK_FINISH: {
				resid = com.bianbiangou.mall.R.string.order_status_dada_error;
				break;
			}
			case ORDER_STATUS_COUR_OUT_TIME: {
				// Out-of-time has a message only for DADA, and any other courier method leaves the
				// empty string.
				switch (this.courMethod) {
					case CourMethod.DADA: {
						resid = com.bianbiangou.mall.R.string.order_status_dada_out_time;
						break;
					}
					default:
						break;
				}
				
				break;
			}
			case ORDER_STATUS_SEND: {
				// The sent status is worded by courier method: THIRD, DADA and ELE each have their
				// own text, and any other method gives the empty string.
				switch (this.courMethod) {
					case CourMethod.THIRD: {
						resid = com.bianbiangou.mall.R.string.order_status_third_send;
						break;
					}
					case CourMethod.DADA: {
						resid = com.bianbiangou.mall.R.string.order_status_dada_send;
						break;
					}
					case CourMethod.ELE: {
						resid = com.bianbiangou.mall.R.string.order_status_ele_send;
						break;
					}
					default:
						break;
				}
				break;
			}
		}

		return resid;
	}

	int getTotal() {
		return total;
	}

	public long getOrderTime() {
		return orderTime;
	}

	long getTimeLast() {
		return timeLast;
	}

	int getFeeSub() {
		return feeSub;
	}

	int getFeePack() {
		return feePack;
	}

	final int getFeeCompensation() {
		return feeCompensation;
	}

	int getScore() {
		return score;
	}

	int getScoreCour() {
		return scoreCour;
	}

	OrderGoodsBean[] getGoodsList() {
		return listGoods;
	}
	
	/**
	 * Reads columns by position, so the query must return total, remark, title, orgBuy, freight,
	 * feePack, feeSub, uid, courId, courFee, courWorkerId, courWorkerName and courWorkerTel as
	 * columns 0 to 12. This overwrites the total from the summary.
	 */
	void setDetail(Cursor mCursor) {
		this.total=mCursor.getInt(0);
		this.remark=mCursor.getString(1);
		this.title=mCursor.getString(2);
		this.orgBuy=mCursor.getString(3);
		
		this.freight=mCursor.getInt(4);
		this.feePack=mCursor.getInt(5);
		this.feeSub=mCursor.getInt(6);
		this.uid=mCursor.getLong(7);
		// Unlike the JSON path, freight is read unconditionally and the worker check does not
		// depend on courId. courFee and the worker fields are still read only when their own id is
		// positive.
		if((courId=mCursor.getLong(8))>0){
			this.courFee=mCursor.getInt(9);
		}
		if((courWorkerId=mCursor.getLong(10))>0){
			this.courWorkerName=mCursor.getString(11);
			this.courWorkerTel=mCursor.getString(12);
		}
	}
}
