/*
 * Shows one shop from the shared mall catalog, its order statistics and an editor for its
 * settings. The intent extras give a category index and a shop index, which pick beanShop out of
 * BeanMall's catalog. If the shop has no cached detail, onCreate fetches it through getShopInfo;
 * the detail is then shown and the today/yesterday statistics are loaded. Statistics responses are
 * cached in _mapRs and read when a stat cell is tapped, which fills the order list. Saving
 * (setShopInfo) posts the edited tag, tax and category, updates the shared catalog in place and
 * finishes with the final category index as the result.
 */
package com.seldevan.mall.shop;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.ListViewBBG;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.adapter.AdapterStatOrder;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.constants.CoopStatus;
import com.seldevan.mall.constants.MallShopTag;
import com.seldevan.mall.hr.ActBindWx;
import com.seldevan.mall.order.ActOrderDetail;
import com.seldevan.mall.order.OrderBean;
import com.seldevan.mall.utils.AsynImageLoader;
import com.seldevan.mall.utils.NetUtil;
import com.seldevan.mall.widget.WdQuery;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺详情界面, 展示页面
 */
public final class ActShopDetail extends BaseAct implements CoopStatus {
	static final int REQUEST_IMAGE_PREVIEW = 1;	// 请求查看图片
	static final int REQUEST_IMAGE_CROP = 2;	// 请求剪切图片
	/**
	 * Extra key for the shop's index inside its category's merchant list. It is read into posiShop
	 * and defaults to 0 when absent.
	 */
	public static final String INTENT_NAME_POSITION = "c";
	/**
	 * Extra key for the category index in mMall.getListShopCata(). It is read into posiCBegin,
	 * which is also the spinner's first selection.
	 */
	public static final String INTENT_NAME_POSITION_CATALOG = "d";
	/**
	 * Result extra holding the category index the shop is in after a successful save, whether or
	 * not it moved.
	 */
	public static final String RESULT_EXTRA_POSI_C="A";
	public static final String RESULT_EXTRA_POSI_SHOP="C";
	@InjectView(id = R.id.asd_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.id_shop_detail_contact, click = "onClickCallBack")
	private TextView tvContact;
	@InjectView(id = R.id.asd_tv_addr)
	private TextView tvAddr;
	@InjectView(id = R.id.asd_tv_account)
	private TextView tvAccount;
	@InjectView(id = R.id.asd_tv_name)
	private TextView tvCapName;
	@Inject(name = "imageLoader")
	private AsynImageLoader imageLoader;
	@InjectView(id = R.id.id_shop_detail_time)
	private TextView tvTime;
	@InjectView(id = R.id.asd_tv_score_avg)
	private TextView tvScoreAvg;
	@InjectView(id = R.id.asd_tv_score_num)
	private TextView tvScoreNum;
	@InjectView(id = R.id.asd_tv_score_all)
	private TextView tvScoreAll;
	@InjectView(id = R.id.asd_tv_score_null)
	private TextView tvScoreNull;
	@InjectView(id = R.id.asd_v_score)
	private View vScore;
	@InjectView(id = R.id.asd_v_fee)
	private View vFee;
	@InjectView(id = R.id.asd_bt_qrcode_money, click = "onClickCallBack")
	private TextView tvQrcodeMoney;
	/**
	 * Fixed fee amount; showInfo fills it with MyUtils.showRealValue and setShopInfo reads it back
	 * with MyUtils.getIntValue.
	 */
	@InjectView(id = R.id.sd_et_base)
	private EditText etFeeBase;
	/**
	 * Tax rate typed as a percent, while the bean and the request hold a fraction; for example
	 * 12.5 here is 0.125 in the bean.
	 */
	@InjectView(id = R.id.sd_et_radio)
	private EditText etFeeRadio;
	@InjectView(id = R.id.asd_bt_bind_wx, click = "onClickCallBack")
	private TextView tvBindWx;
	/**
	 * Its adapter wraps the catalog list itself, so a spinner position is directly an index into
	 * mMall.getListShopCata().
	 */
	@InjectView(id = R.id.id_shop_detail_classify)
	private Spinner spClassify;
	/**
	 * Checked state mirrors MallShopTag.MALL_SHOP_BIT_PUSH in the shop's msTag.
	 */
	@InjectView(id = R.id.sd_rb_yes)
	private RadioButton rbPushYes;
	private BeanMall mMall = BeanMall.getIns();// 各种全局变量
	private ArrayAdapter<BeanShopCata> categoryAdapter;
	/**
	 * The same object that sits in the global catalog list, so beanShop.set(...) and
	 * setDetail(...) are visible to every other holder of that list.
	 */
	private ShopBean beanShop;
	/**
	 * Background of the highlighted stat cell; colorStatDef is used for all the others.
	 */
	private int colorStatChecked;
	private int colorStatDef;
	@InjectView(id = R.id.ss_today_paid, click = "onClickCallBack")
	private TextView tvTodayPaid;
	@InjectView(id = R.id.ss_today_offline, click = "onClickCallBack")
	private TextView tvTodayOffline;
	@InjectView(id = R.id.ss_today_card, click = "onClickCallBack")
	private TextView tvTodayCard;
	@InjectView(id = R.id.ss_today_cancel, click = "onClickCallBack")
	private TextView tvTodayCancel;
	@InjectView(id = R.id.ss_yest_paid, click = "onClickCallBack")
	private TextView tvYestPaid;
	@InjectView(id = R.id.ss_yest_offline, click = "onClickCallBack")
	private TextView tvYestOffline;
	@InjectView(id = R.id.ss_yest_card, click = "onClickCallBack")
	private TextView tvYestCard;
	@InjectView(id = R.id.ss_yest_cancel, click = "onClickCallBack")
	private TextView tvYestCancel;
	@InjectView(id = R.id.ss_total_paid)
	private TextView tvTotalPaid;
	@InjectView(id = R.id.ss_total_offline)
	private TextView tvTotalOffline;
	@InjectView(id = R.id.ss_total_card)
	private TextView tvTotalCard;
	@InjectView(id = R.id.ss_total_cancel)
	private TextView tvTotalCancel;
	@InjectView(id = R.id.ss_tv_custom_paid, click = "onClickCallBack")
	private TextView tvCustomPaid;
	@InjectView(id = R.id.ss_tv_custom_offline, click = "onClickCallBack")
	private TextView tvCustomOffline;
	@InjectView(id = R.id.ss_tv_custom_card, click = "onClickCallBack")
	private TextView tvCustomCard;
	@InjectView(id = R.id.ss_tv_custom_cancel, click = "onClickCallBack")
	private TextView tvCustomCancel;
	@InjectView(id = R.id.ss_v_custom)
	private View vCustomRs;
	/**
	 * Sent as typeTotal=1 when checked and 0 otherwise in every statistics request.
	 */
	@InjectView(id = R.id.ss_cb_no_cour)
	private CheckBox cbNoCour;
	@InjectView(id = R.id.sad_wq)
	private WdQuery wq;
	@InjectView(id = R.id.s_lv_orders)
	private ListViewBBG lvOrders;
	/**
	 * Both are indices into the shared catalog, valid only while that list's order is unchanged;
	 * setShopInfo relies on them to remove the shop from its old category.
	 */
	private int posiShop, posiCBegin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_detail);
		colorStatChecked = getResources().getColor(R.color.app_style);
		colorStatDef = getResources().getColor(com.seldevan.common.R.color.trasparent);
		Intent intent = getIntent();
		posiShop = intent.getIntExtra(INTENT_NAME_POSITION, 0);
		posiCBegin = intent.getIntExtra(INTENT_NAME_POSITION_CATALOG, 0);
		// With both extras missing, this is the first shop of the first category.
		beanShop = mMall.getListShopCata().get(posiCBegin).getListMer().get(posiShop);
		// initMallInfo runs last because it can call showInfo and initData at once, and those fill
		// the views and list adapter set up by the first two calls.
		initView();
		initStat();
		initMallInfo();
	}

	private void initView() {
		// The top bar's save action is wired only when permission 4 is granted; without it the
		// right button has no listener here.
		if (mMall.hasPerm(4)) {
			wtb.setOnClickListenerRight(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setShopInfo();
				}
			});
		}
		categoryAdapter = new ArrayAdapter<BeanShopCata>(this, android.R.layout.simple_spinner_dropdown_item, mMall.getListShopCata());
		spClassify.setAdapter(categoryAdapter);
		spClassify.setSelection(posiCBegin);
		// A long press opens a one-button dialog that copies the account text through the
		// deprecated android.content.ClipboardManager.setText, hence the suppression.
		tvAccount.setOnLongClickListener(new View.OnLongClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(ActShopDetail.this).setPositiveButton(R.string.copy_account, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cbm.setText(tvAccount.getText().toString());
					}
				}).create().show();
				return true;
			}
		});
	}

	private List<OrderBean> orderList;
	private AdapterStatOrder adapterOrders;

	/**
	 * orderList is shared with adapterOrders; showResultOrderList refills it in place and notifies
	 * the adapter, so the list must never be replaced by a new instance.
	 */
	private void initStat() {
		orderList = new ArrayList<OrderBean>();
		adapterOrders = new AdapterStatOrder(this, orderList);
		lvOrders.setAdapter(adapterOrders);
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The order is handed over through a static setter before the activity starts, not
				// through the intent.
				ActOrderDetail.setOrder(orderList.get(position));
				startActivity(new Intent(ActShopDetail.this, ActOrderDetail.class));
			}
		});
		lvOrders.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				OrderBean order = orderList.get(position);
				// A long press calls the order's phone number instead of opening its detail.
				MyUtils.call(ActShopDetail.this, order.getTel());
				return true;
			}
		});
		wq.setOnQueryListener(new WdQuery.OnQueryListener() {
			@Override
			public void query() {
				// TYPE_CUSTOM sends the result to the custom row and _mapRs entry.
				getData(wq.getTimeBegin(), wq.getTimeEnd(), TYPE_CUSTOM, new DialogProgressBbg(ActShopDetail.this, R.string.stat_dm));
			}
		});
		cbNoCour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the today query (and the yesterday query it chains) is redone; the custom
				// row keeps its old values until the user queries again.
				initData();
			}
		});
	}

	private void initData() {
		// Today's range runs from MyUtils.getTodayBegin() to the current time in milliseconds.
		getData(MyUtils.getTodayBegin(), System.currentTimeMillis(), TYPE_TODAY, new DialogProgressBbg(this, R.string.stat_dm));
	}

	/**
	 * When mMall.isInited() is true the mall info is refreshed first and the page continues only
	 * from the suc callback; otherwise it continues at once.
	 */
	private void initMallInfo() {
		if (mMall.isInited()) {
			NetUtil.getInstance().getMallInfo(mMall, new CallbackBbg() {
				@Override
				public void suc(Object rs) {
					handlePayMethodOfMall();
				}
			});
		} else
			handlePayMethodOfMall();
	}

	/**
	 * A shop with cached detail is shown and its statistics loaded immediately; otherwise
	 * getShopInfo fetches the detail and its success path does the same two steps.
	 */
	private void handlePayMethodOfMall() {
		if (beanShop.hasDetail()) {
			showInfo();
			initData();
		} else {
			getShopInfo();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each HANDLER_INITDATA message retries getShopInfo and counts it. Trace: counts 0, 1
			// and 2 give three retries; the next message finds 3, resets the counter to 0 and
			// shows the no-network toast instead.
			if (netRequestCount < 3) {
				switch (msg.what) {
					case HANDLER_INITDATA:
						++netRequestCount;
						getShopInfo();
						break;
				}
			} else {
				netRequestCount = 0;
				Toast.makeText(ActShopDetail.this, com.seldevan.common.R.string.t_no_net, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void onClickCallBack(View view) {
		// Each stat cell first clears all twelve highlights, highlights itself, then passes its
		// category code and the cached result of its period to clickRsStat. The _mapRs entry is
		// null until that period's statistics response has arrived.
		switch (view.getId()) {
			case R.id.id_shop_detail_contact: {// 联系方式
				MyUtils.dial(this, beanShop.getTel());
				break;
			}
			case R.id.asd_bt_bind_wx: {
				Intent intent = new Intent(this, ActBindWx.class);
				// Passed with a byte cast, so the value goes in as a byte extra and must be read
				// back as one.
				intent.putExtra("B", (byte) 1);
				intent.putExtra("A", beanShop.getUid());
				intent.putExtra("C", beanShop.getId());
				startActivity(intent);
				break;
			}
			case R.id.asd_bt_qrcode_money:
				ActQrcodePay.setShop(beanShop);
				startActivity(new Intent(this, ActQrcodePay.class));
				break;
			case R.id.ss_today_paid:
				resetBg();
				tvTodayPaid.setBackgroundColor(colorStatChecked);
				clickRsStat(PAID_YES, _mapRs.get(TYPE_TODAY));
				break;
			case R.id.ss_today_offline:
				resetBg();
				tvTodayOffline.setBackgroundColor(colorStatChecked);
				clickRsStat(PAID_OFFLINE, _mapRs.get(TYPE_TODAY));
				break;
			case R.id.ss_today_card:
				resetBg();
				tvTodayCard.setBackgroundColor(colorStatChecked);
				clickRsStat(PAID_NO, _mapRs.get(TYPE_TODAY));
				break;
			case R.id.ss_today_cancel:
				resetBg();
				tvTodayCancel.setBackgroundColor(colorStatChecked);
				clickRsStat(PAID_CANCEL, _mapRs.get(TYPE_TODAY));
				break;
			case R.id.ss_yest_paid:
				resetBg();
				tvYestPaid.setBackgroundColor(colorStatChecked);
				clickRsStat(PAID_YES, _mapRs.get(TYPE_YEST));
				break;
			case R.id.ss_yest_offline:
				resetBg();
				tvYestOffline.setBackgroundColor(colorStatChecked);
				clickRsStat(PAID_OFFLINE, _mapRs.get(TYPE_YEST));
				break;
			case R.id.ss_yest_card:
				resetBg();
				tvYestCard.setBackgroundColor(colorStatChecked);
				clickRsStat(PAID_NO, _mapRs.get(TYPE_YEST));
				break;
			case R.id.ss_yest_cancel:
				resetBg();
				tvYestCancel.setBackgroundColor(colorStatChecked);
				clickRsStat(PAID_CANCEL, _mapRs.get(TYPE_YEST));
				break;
			case R.id.ss_tv_custom_paid:
				resetBg();
				tvCustomPaid.setBackgroundColor(colorStatChecked);
				clickRsStat(PAID_YES, _mapRs.get(TYPE_CUSTOM));
				break;
			case R.id.ss_tv_custom_offline:
				resetBg();
				tvCustomOffline.setBackgroundColor(colorStatChecked);
				clickRsStat(PAID_OFFLINE, _mapRs.get(TYPE_CUSTOM));
				break;
			case R.id.ss_tv_custom_card:
				resetBg();
				tvCustomCard.setBackgroundColor(colorStatChecked);
				clickRsStat(PAID_NO, _mapRs.get(TYPE_CUSTOM));
				break;
			case R.id.ss_tv_custom_cancel:
				resetBg();
				tvCustomCancel.setBackgroundColor(colorStatChecked);
				clickRsStat(PAID_CANCEL, _mapRs.get(TYPE_CUSTOM));
				break;
		}
	}

	/**
	 * Maps the category code to the stat key: PAID_YES to "paid", PAID_OFFLINE to "offline",
	 * PAID_NO to "card" and PAID_CANCEL to "cancel". If that stat object already holds an
	 * "orderList", it is shown directly; otherwise the orders are fetched by the id range the stat
	 * object reports.
	 */
	private void clickRsStat(int type, JSONObject joAll) {
		JSONObject jo;
		switch (type) {
			case PAID_YES:
				jo = BbgJSONUtil.getJSONObject(joAll, "paid");
				break;
			case PAID_OFFLINE:
				jo = BbgJSONUtil.getJSONObject(joAll, "offline");
				break;
			case PAID_NO:
				jo = BbgJSONUtil.getJSONObject(joAll, "card");
				break;
			case PAID_CANCEL:
				jo = BbgJSONUtil.getJSONObject(joAll, "cancel");
				break;
			default:
				jo = null;
		}
		JSONArray arrayRs = BbgJSONUtil.getJSONArray(jo, "orderList");
		if (arrayRs != null) {
			showResultOrderList(arrayRs, beanShop.getType());
		} else {
			getPaidOrderListMob(type, jo, beanShop.getId(), beanShop.getOrderType());
		}
	}

	/**
	 * Builds a GET with the shop's order type, the shop id, the category code and idBegin/idEnd
	 * taken from the stat object's idMin/idMax, each defaulting to 0. Example: PAID_OFFLINE with
	 * {"idMin":100,"idMax":250} gives type=1&idBegin=100&idEnd=250. Only a successful response
	 * replaces the list; otherwise the previous orders stay shown.
	 */
	private void getPaidOrderListMob(final int type, final JSONObject joRs, final Long fk, final int rqType) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("order/get_order_list_stat").append("?").append("rqType=").append(rqType).append("&fk=").append(fk)
						.append("&type=").append(type).append("&idBegin=").append(BbgJSONUtil.getLong(joRs, "idMin", 0L))
						.append("&idEnd=").append(BbgJSONUtil.getLong(joRs, "idMax", 0L));
			}

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONArray array = JSONUtil.getJSONArray(jo, "data");
					showResultOrderList(array, rqType);
				}
			}
		});
	}

	private void getShopInfo() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public StringBuilder urlPathAndData() {
				// Shop detail is looked up by msid, while the statistics and order requests use
				// getId().
				return new StringBuilder("shop/get_stall_info").append("?").append("id=").append(beanShop.getMsid());
			}

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					ActShopDetail.this.beanShop.setDetail(BbgJSONUtil.getJSONObject(jo, "data"));
					showInfo();
					initData();
					// The detail is persisted after it is shown, so the next open of this shop
					// finds hasDetail() true and skips this request.
					DBShop.getIns(ActShopDetail.this).batchInsertOrUpdateTeam(ActShopDetail.this.beanShop);
				}
			}
		});
	}

	private void showInfo() {
		tvAccount.setText(beanShop.getAccount());
		tvCapName.setText(beanShop.getCap());
		wtb.setText(beanShop.getName());
		tvContact.setText(beanShop.getTel());
		tvAddr.setText(beanShop.getAddr());
		// Tax fields are filled only when the shop has exactly one tax entry; with none or several
		// they stay empty.
		if (beanShop.getListTax().size() == 1) {
			BeanTax tax=beanShop.getListTax().get(0);
			MyUtils.showRealValue(etFeeBase,tax.getTaxBase());
			if (tax.getTaxRadio() != null)
				etFeeRadio.setText(MyUtils.round1(tax.getTaxRadio()*100));
		}
		tvTime.setText(MyUtils.getFormatDate((beanShop.getTime())));
		rbPushYes.setChecked(MyUtils.and(beanShop.getMsTag(),MallShopTag.MALL_SHOP_BIT_PUSH));
		// With a positive score count the placeholder is hidden and the three numbers are shown;
		// with zero the whole score block is hidden.
		if (beanShop.getScoreNum() > 0) {
			tvScoreNull.setVisibility(View.GONE);
			tvScoreNum.setText(Integer.toString(beanShop.getScoreNum()));
			tvScoreAll.setText(Integer.toString(beanShop.getScoreAll()));
			tvScoreAvg.setText(Integer.toString(beanShop.getScore()));
		}
		else vScore.setVisibility(View.GONE);
	}

	/**
	 * Validates the rate, then posts one tax entry, the category id, the recomputed tag and the
	 * editor uid. Local state changes only after the server reports success.
	 */
	private void setShopInfo() {
		final int posiCEnd = spClassify.getSelectedItemPosition();
		final Map<String, Object> map = new HashMap<String, Object>();
		Map<String,Object> mapTax=new HashMap<>();
		String sFeeRadio = etFeeRadio.getText().toString().trim();
		// A one-element array lets the anonymous response callback read a value that is assigned
		// after the declaration, since captured locals must be final.
		final Float[] taxRadio = new Float[1];
		if (MyUtils.notEmpty(sFeeRadio)) {
			// A rate above 100 percent shows a toast and sends nothing.
			if (Float.valueOf(sFeeRadio) > 100) {
				Toast.makeText(this, R.string.t_tax_too_large, Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Example: "12.5" becomes 12.5 / 100 = 0.125, rounded with round3 and sent as
				// taxRadio. With empty text no taxRadio key is sent and null is stored locally.
				taxRadio[0] = MyUtils.round3(Float.valueOf(sFeeRadio) / 100);
				mapTax.put("taxRadio", taxRadio[0]);
			}
		}else taxRadio[0]=null;
		final Integer taxBase = MyUtils.getIntValue(this.etFeeBase);
		// taxBase is always put, even when null; HashMap accepts null values.
		mapTax.put("taxBase", taxBase);
		// The first existing tax entry's id is included when one exists, so the request refers to
		// that entry. Otherwise the entry has no id.
		if(beanShop.getListTax().size()>0)mapTax.put("id",beanShop.getListTax().get(0).getId());
		List<Map<String,Object>> listTax=new ArrayList<>();
		listTax.add(mapTax);
		map.put("listTax",listTax);
		// The push bit of msTag (1 << 5 = 32) follows rbPushYes, the same bit showInfo reads. All
		// other bits are sent back unchanged.
		int tag = beanShop.getMsTag();
		if (this.rbPushYes.isChecked())
			tag = tag | MallShopTag.MALL_SHOP_BIT_PUSH;
		else
			tag = tag & (~MallShopTag.MALL_SHOP_BIT_PUSH);
		map.put("msid", beanShop.getMsid());
		map.put("mcid", mMall.getListShopCata().get(posiCEnd).getId());
		map.put("tag", tag);
		map.put("editor", AppContext.uid);
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public String urlPath() {
				return "mall/set_shop_info";
			}

			@Override
			public Map<String, Object> request() {
				return map;
			}
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					Intent intent = new Intent();
					// The tag read back from the map is the value computed above, so the bean
					// matches what was sent.
					beanShop.set((Integer) map.get("tag"), taxBase, taxRadio[0]);
					// When the category changed, the shop leaves its old list and is inserted
					// before the first shop with a smaller sn. Example: sns [9, 7, 3] and shop sn
					// 5 give posiIns 2 and [9, 7, 5, 3]. If no sn is smaller, the shop is
					// appended.
					if (posiCEnd != posiCBegin) {
						mMall.getListShopCata().get(posiCBegin).removeMer(posiShop);
						List<ShopBean> listShopEnd = mMall.getListShopCata().get(posiCEnd).getListMer();
						int posiIns = 0;
						for (ShopBean shop : listShopEnd) {
							if (shop.getSn() < beanShop.getSn()) break;
							++posiIns;
						}
						mMall.getListShopCata().get(posiCEnd).addMer(posiIns, beanShop);
					}
					intent.putExtra(RESULT_EXTRA_POSI_C, posiCEnd);
					setResult(RESULT_OK, intent);
					Toast.makeText(ActShopDetail.this, R.string.t_set_suc, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// On failure the server's "msg" is shown and the screen stays open with the
					// user's edits.
					Toast.makeText(ActShopDetail.this, BbgJSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	@SuppressLint("UseSparseArrays")
	private Map<Integer, JSONObject> _mapRs = new HashMap<Integer, JSONObject>();

	/**
	 * Requests order statistics for the shop id and its order type over [timeBegin, timeEnd] in
	 * milliseconds, with typeTotal taken from cbNoCour. The result is stored in _mapRs and drawn
	 * into the row that matches type.
	 */
	private void getData(final long timeBegin, final long timeEnd, final int type, final DialogProgressBbg dialogProgress) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("order/stat").append("?").append("fk=").append(beanShop.getId())
						.append("&rqType=").append(beanShop.getOrderType()).append("&timeBegin=").append(timeBegin)
						.append("&timeEnd=").append(timeEnd).append("&typeTotal=").append(cbNoCour.isChecked() ? 1 : 0);
			}

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONObject jsonObject = BbgJSONUtil.getJSONObject(jo, "data");
					// A success without "data" ends the chain here: the dialog is dismissed, no
					// yesterday request follows and _mapRs keeps its old entry.
					if (jsonObject == null) {
						dialogProgress.dismiss();
						return;
					}
					// A today query chains a yesterday query over [timeBegin - 86,400,000 ms,
					// timeBegin - 1]. That is one day ending 1 ms before today's start. The shared
					// progress dialog is dismissed by the last request in the chain, when data
					// is missing or when a request fails.
					if(type==TYPE_TODAY)getData(timeBegin-1000*60*60*24,timeBegin-1,TYPE_YEST,dialogProgress);// 接着获取昨日数据
					else dialogProgress.dismiss();
					// Stored before the views are drawn, so a stat tap always finds the data
					// behind the numbers it shows.
					_mapRs.put(type, jsonObject);
					// 获得数据
					switch (type) {
						case TYPE_TODAY:// 今日
							showResult(tvTodayPaid, BbgJSONUtil.getJSONObject(jsonObject, "paid"));
							showResult(tvTodayOffline, BbgJSONUtil.getJSONObject(jsonObject, "offline"));
							showResult(tvTodayCard, BbgJSONUtil.getJSONObject(jsonObject, "card"));
							showResult(tvTodayCancel, BbgJSONUtil.getJSONObject(jsonObject, "cancel"));
							break;
						case TYPE_YEST:// 昨日
							showResult(tvYestPaid, BbgJSONUtil.getJSONObject(jsonObject, "paid"));
							showResult(tvYestOffline, BbgJSONUtil.getJSONObject(jsonObject, "offline"));
							showResult(tvYestCard, BbgJSONUtil.getJSONObject(jsonObject, "card"));
							showResult(tvYestCancel, BbgJSONUtil.getJSONObject(jsonObject, "cancel"));
							break;
						// The custom row uses the "/" separator and becomes visible only after its
						// first successful query.
						case TYPE_CUSTOM:// 自定义
							JSONObject joPaid = BbgJSONUtil.getJSONObject(jsonObject, "paid");
							showResultSingleLine(tvCustomPaid, joPaid);
							showResultSingleLine(tvCustomOffline, BbgJSONUtil.getJSONObject(jsonObject, "offline"));
							showResultSingleLine(tvCustomCard, BbgJSONUtil.getJSONObject(jsonObject, "card"));
							showResultSingleLine(tvCustomCancel, BbgJSONUtil.getJSONObject(jsonObject, "cancel"));
							vCustomRs.setVisibility(View.VISIBLE);
							break;
					}
				} else {
					dialogProgress.dismiss();
				}
			}
		});
	}

	/**
	 * Walks the array from last to first, so [a, b, c] becomes [c, b, a]. Each order is linked to
	 * beanShop and gets the shop's order type.
	 */
	private void showResultOrderList(JSONArray array, int type) {
		orderList.clear();
		for (int i = array.length() - 1; i > -1; --i) {
			OrderBean order = new OrderBean(BbgJSONUtil.getJSONObjectAt(array, i));
			order.setShop(beanShop);
			order.setType(beanShop.getOrderType());
			orderList.add(order);
		}
		adapterOrders.notifyDataSetChanged();
	}

	private void showResult(TextView tv, JSONObject jo) {
		showResult(tv, jo, "\n");
	}

	private void showResultSingleLine(TextView tv, JSONObject jo) {
		showResult(tv, jo, "/");
	}

	/**
	 * Text is num, the separator, the money label, then MyUtils.getRealValue(total); missing
	 * fields count as 0. Example: {"num":3} with "\n" gives "3" on one line and the money label
	 * with getRealValue(0) on the next.
	 */
	private void showResult(TextView tv, JSONObject jo, String split) {
		StringBuilder result = new StringBuilder();
		result.append(BbgJSONUtil.getInt(jo, "num", 0)).append(split).append(getResources().getString(R.string.money)).append(MyUtils.getRealValue(BbgJSONUtil.getInt(jo, "total", 0)));
		tv.setText(result.toString());
	}

	/**
	 * Resets the twelve clickable stat cells to the default color, so at most one stays
	 * highlighted after a tap.
	 */
	private void resetBg() {
		int colorDef = colorStatDef;
		tvTodayPaid.setBackgroundColor(colorDef);
		tvTodayOffline.setBackgroundColor(colorDef);
		tvTodayCard.setBackgroundColor(colorDef);
		tvTodayCancel.setBackgroundColor(colorDef);
		tvYestPaid.setBackgroundColor(colorDef);
		tvYestOffline.setBackgroundColor(colorDef);
		tvYestCard.setBackgroundColor(colorDef);
		tvYestCancel.setBackgroundColor(colorDef);
		tvCustomPaid.setBackgroundColor(colorDef);
		tvCustomOffline.setBackgroundColor(colorDef);
		tvCustomCard.setBackgroundColor(colorDef);
		tvCustomCancel.setBackgroundColor(colorDef);
	}

	private final int HANDLER_INITDATA = 0;
	/**
	 * Retry counter read and reset only by mHandler.
	 */
	private int netRequestCount = 0;// 标记网络请求次数

	/**
	 * Period codes, used as _mapRs keys and to choose which row a statistics response fills.
	 */
	private final int TYPE_TODAY = 0;
	private final int TYPE_YEST = 1;
	private final int TYPE_CUSTOM = 2;
	/**
	 * Category codes, mapped by clickRsStat to the stat keys and sent as "type" when order lists
	 * are fetched.
	 */
	private final int PAID_YES = 0;
	private final int PAID_OFFLINE = 1;
	private final int PAID_NO = 2;
	private final int PAID_CANCEL = 3;

	private String shareTitle = "";
	private String shareContent = "";
	private String shareImagePath = "";
	private String shareSite = "示例商城";
}
