/*
 * Shows the full detail of one order. A caller hands over the order with the static setOrder
 * before this activity starts, and onCreate reads that shared bean through initData. If the bean
 * has no goods list yet, rqGetDetail fetches the details, merges them into the same bean and then
 * calls drawDetails; otherwise drawDetails runs at once. In both cases drawOrderBase then fills
 * the serial, time, delivery mode, shop and buyer, using only fields the bean already has.
 */
package com.seldevan.mall.order;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.ListViewBBG;
import com.seldevan.common.widget.WdTel;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.constants.PayMethod;
import com.seldevan.mall.utils.MapUtil;
import com.bianbiangou.mall.R;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONObject;

public final class ActOrderDetail extends BaseAct {
	
	@InjectView(id = R.id.aod_tv_title)private TextView tvTitle;
	
	/**
	 * 订单单号
	 */
	@InjectView(id = R.id.aod_tv_sn)private TextView tvSn;
	@InjectView(id = R.id.oad_tv_order_time)private TextView tvOrderTime;

	@InjectView(id = R.id.od_lv_goods)private ListViewBBG lvGoods;
	@InjectView(id = R.id.od_lv_sub)private ListView lvSub;
	
	@InjectView(id = R.id.oad_tv_pack)private TextView tvPack;
	@InjectView(id = R.id.oad_v_pack)private View vPack;
	@InjectView(id = R.id.oad_tv_freight)private TextView tvFreight;
	@InjectView(id = R.id.oad_v_freight)private View vFreight;
	
	@InjectView(id = R.id.oad_tv_paymethod)private TextView tvPayMethod;
	
	@InjectView(id = R.id.oad_tv_total)private TextView tvTotal;
	
	@InjectView(id = R.id.aod_tv_all)private TextView tvTotalAll;
	
	@InjectView(id = R.id.aod_tv_remark)private TextView tvRemark;
	
	/**
	 * 是否支付
	 */
	@InjectView(id = R.id.oad_tv_pay_status)private TextView tvPayStatus;
	@InjectView(id = R.id.oad_tv_status)private TextView tvStatus;
	@InjectView(id = R.id.oad_tv_time_last)private TextView tvTimeLast;
	
	@InjectView(id = R.id.od_v_score)private View vScore;
	@InjectView(id = R.id.oad_tv_score_shop)private TextView tvScoreShop;
	@InjectView(id = R.id.oad_tv_score_cour)private TextView tvScoreCour;
	
	@InjectView(id = R.id.oad_cour_mode)private TextView tvCourMode;
	@InjectView(id = R.id.aod_tv_cour_time)private TextView tvCourTime;
	
	@InjectView(id = R.id.aod_v_shop)private View vShop;
	@InjectView(id = R.id.oad_tv_sname)private TextView tvSname;
	@InjectView(id = R.id.oad_tv_saddr)private TextView tvSaddr;
	@InjectView(id = R.id.oad_wt_shop)private WdTel wtShop;
	
	@InjectView(id = R.id.oad_tv_buyer_name)private TextView tvBuyerName;
	@InjectView(id = R.id.oad_wt_buyer)private WdTel wtBuyer;
	@InjectView(id = R.id.oad_tv_buyer_addr)private TextView tvBuyerAddr;
	
	@InjectView(id = R.id.oad_v_cour)private View vCour;
	@InjectView(id = R.id.oad_tv_cour_name)private TextView tvCourName;
	@InjectView(id = R.id.oad_wt_cour)private WdTel wtCour;
	
	@InjectView(id = R.id.oad_v_compensation)private View vCompensation;
	@InjectView(id = R.id.aod_tv_compensation)private TextView tvCompensation;

	/**
	 * Shared by every instance of this activity and set only through setOrder; when it is null at
	 * creation time, initData restarts through MyUtils.restart instead of drawing anything.
	 */
	static private OrderBean _orderBean;

	public BeanMall mMall = BeanMall.getIns();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_act_detail);
		initData();
	}
	
	/**
	 * Must be called before the activity is created, because initData reads the value during
	 * onCreate.
	 */
	static public void setOrder(OrderBean order) {
		_orderBean = order;
	}
	
	private void initData() {	
		if(_orderBean == null) {
			MyUtils.restart(this);
		} else {
			// A null goods list marks an order whose details have not been loaded, so the server
			// is asked for them.
			if(_orderBean.getGoodsList() == null) {
				rqGetDetail();
			} else {
				drawDetails();
			}
			drawOrderBase();
		}
	}
	
	private void drawOrderBase() {
		final OrderBean order = _orderBean;
		// append adds after whatever text the view already shows instead of replacing it, so
		// drawing twice into the same view would repeat the value.
		tvSn.append(Integer.toString(order.getSn()));
		tvOrderTime.append(MyUtils.getFormatDate(order.getOrderTime()));
		tvCourMode.setText(order.getTypeResid(true));
		final Resources res = getResources();

		if(order.getTimeExpe() != null) {
			// The text is the type label from getTypeResid(false), then the time label, a colon
			// and the expected time; the row keeps its layout visibility when there is no expected
			// time.
			tvCourTime.setText(new StringBuilder(res.getString(order.getTypeResid(false))).
					append(res.getString(R.string.time)).append(res.getString(R.string.colon))
					.append(order.getTimeExpe()));
			tvCourTime.setVisibility(View.VISIBLE);
		}
		
		vShop.setVisibility(View.VISIBLE);
		tvSname.setText(order.getsName());
		// The shop address row is hidden when the address is null or empty.
		if(order.getsAddr() != null && order.getsAddr().length() > 0) {
			tvSaddr.setText(order.getsAddr());
		} else {
			tvSaddr.setVisibility(View.GONE);
		}
		wtShop.setText(order.getsTel());
		
		tvBuyerName.setText(order.getName());
		wtBuyer.setText(order.getTel());
		
		tvBuyerAddr.setText(order.getAddr());
	}
	
	private void drawDetails() {
		final OrderBean order = _orderBean;
		final Resources res = getResources();
		final BaseAdapter adapterGoods = new AdapterOrderGoods(this, order.getGoodsList());
		lvGoods.setAdapter(adapterGoods);
		// The packing fee row appears only for a positive fee, while the freight row below appears
		// for any non-null freight, including zero.
		if(order.getFeePack() > 0) {
			vPack.setVisibility(View.VISIBLE);
			tvPack.setText(MyUtils.getMoneyWithLabel(order.getFeePack()));
		}
		if(order.getFreight() != null) {
			vFreight.setVisibility(View.VISIBLE);
			tvFreight.setText(MyUtils.getMoneyWithLabel(order.getFreight()));
		}
		// getListSub is read only when the deduction fee is positive, and AdapterSub reads its
		// length, so it must not be null in that case.
		if(order.getFeeSub() > 0) {
			lvSub.setAdapter(new AdapterSub(this, order.getListSub()));
		}
		// The grand total is set only here: total plus compensation, so a total of 1000 with
		// compensation 200 passes 1200 to getMoneyWithLabel.
		if(order.getFeeCompensation() > 0) {
			vCompensation.setVisibility(View.VISIBLE);
			tvCompensation.setText(MyUtils.getMoneyWithLabel(order.getFeeCompensation()));
			tvTotalAll.setText(MyUtils.getMoneyWithLabel(order.getTotal()+order.getFeeCompensation()));
		}
		// Organisation purchases show the label, a space and the organisation name; every other
		// method is looked up through MapUtil.
		switch (order.getPayMethod()) {
		case PayMethod.PAYMETHOD_ORG_BUY:
			final StringBuilder sbPayMethod = new StringBuilder(res.getString(R.string.pay_method_org_buy)).append(" ").
				append(order.getOrgBuy());
			tvPayMethod.setText(sbPayMethod);
			break;
		default:
			tvPayMethod.setText(MapUtil.getIns().getPayMethodOnline(order.getPayMethod()));
			break;
		}
		tvTotal.append(MyUtils.getMoneyWithLabel(order.getTotal()));
		if(!MyUtils.isEmpty(order.getRemark())) {
			tvRemark.setText(order.getRemark());
			tvRemark.setVisibility(View.VISIBLE);
		}
		if(order.getTitle() != null) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.append(order.getTitle());
		}
		// Any status other than unpaid counts as paid.
		tvPayStatus.append(res.getString(order.getStatus()!=OrderStatusNew.ORDER_STATUS_UNPAID?R.string.ss_paid:R.string.ss_unpaid));
		tvStatus.append(res.getString(order.getStatusResid()));

		tvTimeLast.setText(MyUtils.getFormatDate(order.getTimeLast()));
		// The courier score is nested, so it shows only when both the shop score and the courier
		// score are positive.
		if(order.getScore() > 0) {
			vScore.setVisibility(View.VISIBLE);
			tvScoreShop.append(Integer.toString(order.getScore()));
			if(order.getScoreCour() > 0) {
				tvScoreCour.setVisibility(View.VISIBLE);
				tvScoreCour.append(Integer.toString(order.getScoreCour()));
			}
		}
		// The courier section appears only when a courier worker id above zero is set.
		if(order.getCourWorkerId() > 0) {
			vCour.setVisibility(View.VISIBLE);
			tvCourName.setText(order.getCourWorkerName());
			wtCour.setText(order.getCourWorkerTel());
		}
	}
	
	/**
	 * Asks for the order's goods and all details by id and type; on success the "data" object is
	 * merged into the shared bean and drawDetails runs, while on failure nothing more is drawn.
	 */
	private void rqGetDetail() {
		NetBbg.getBbgUi(new NetBbg.GetBbg(){

			@Override
			public void response(JSONObject jo) {
				if(NetBbg.isSuc(jo)) {
					_orderBean.setDetail(JSONUtil.getJSONObject(jo, "data"));
					drawDetails();
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("ct/getOrderDetailShop").append("?rqGoods=true&rqAll=true&id=").
						append(_orderBean.getId()).append("&type=").append(_orderBean.getType());
			}
			
		});
	}
}
