/*
 * Shows one coupon's details in three swipeable tabs: its issued links, the users who received it,
 * and the users who used it. The coupon is looked up by the intent's position in the mall's shared
 * coupon list, so start must fill that list before launching. If the coupon's detail lists are not
 * loaded yet, a request fetches them and the views are built from its response; otherwise they are
 * built at once. Issuing more opens ActIssue with the same intent, which appends to the shared
 * issued list before this screen refreshes its adapter.
 */
package com.seldevan.mall.coupons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.adapter.AdapterPagerView;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.app.NetUrlBbg;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券详情界面。最终目的用于显示“已发行优惠券”、已领取的用户、用户是否已使用
 */
public final class ActCouponsDetail extends BaseAct {
	/** 所有优惠券共享一个界面，需要借助一个标记才能知道用户点击了那个 */
	static final String INTENT_NAME_POSI = "A";

	@InjectView(id = R.id.cad_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.ca_tabs)
	private TabLayout mOrderTab;
	@InjectView(id = R.id.ca_vp)
	private ViewPager mViewPager;

	private ListView _lvIssueSuc;
	private ListView _lvReceive;
	private ListView _lvUsed;
	private ArrayAdapter<String> _adapterIssueSuc;

	/**
	 * Shared singleton holding the coupon list; ActIssue reads the same BeanCoupons object from it
	 * by the same position.
	 */
	private BeanMall _mall = BeanMall.getIns();
	/** 当前处理的优惠券 */
	private BeanCoupons _coupons;

	private AdapterPagerView _adapterPage;
	/**
	 * Pages in tab order, matched by index to the titles in the tab_coupons string array.
	 */
	private View[] _listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons_act);

		// The position defaults to 0 when the extra is missing, and it must fall within the list
		// that start stored.
		_coupons = _mall.getListCoupons().get(getIntent().getIntExtra(INTENT_NAME_POSI, 0));

		wtb.setText(_coupons.getName());

		// 详情数据尚未加载时先请求
		if (_coupons.getIssued() == null) {
			// A null issued list means the details were never fetched; rqGetCouponsIssue sets all
			// three lists before building the views, so checking this one list is enough.
			rqGetCouponsIssue();
		} else {
			initView();
		}
	}

	/**
	 * 点击规则列表的第posi项时打开其优惠券详情：优惠券列表与规则列表同序
	 */
	static void start(final Activity act, final int posi) {
		final BeanMall mall = BeanMall.getIns();
		// Refetches the mall's whole coupon list (fk is the mall id), so the position indexes a
		// fresh list; if the request fails, nothing opens.
		NetBbg.getBbgUi(new StringBuilder(NetUrlBbg.COUPONS_GET_LIST).append("?fk=").append(mall.getId()), false, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg) == false) return;
				JSONArray ja = BbgJSONUtil.getJSONArray((JSONObject) msg.obj, "data");
				List<BeanCoupons> list = new ArrayList<BeanCoupons>(ja.length());
				for (int i = 0; i < ja.length(); i++) {
					// Each element yields only an id and a name, with null detail lists, so the
					// detail screen always requests details for a coupon built here.
					list.add(new BeanCoupons(BbgJSONUtil.getJSONObjectAt(ja, i)));
				}
				mall.setListCoupons(list);
				// Launched only after the list is stored, because onCreate reads it by this
				// position.
				act.startActivity(new Intent(act, ActCouponsDetail.class).putExtra(INTENT_NAME_POSI, posi));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The issued adapter wraps the very list ActIssue appended to, so notifying is enough and
		// nothing is re-read.
		if (resultCode == RESULT_OK) {
			// 发行成功
			_adapterIssueSuc.notifyDataSetChanged();
		}
	}

	private void initView() {
		_lvIssueSuc = new ListView(this);
		_lvReceive = new ListView(this);
		_lvUsed = new ListView(this);
		_listView = new View[]{_lvIssueSuc, _lvReceive, _lvUsed};

		_adapterPage = new AdapterPagerView(_listView, getResources().getStringArray(R.array.tab_coupons));
		// The tabs need the pager adapter's titles before setupWithViewPager links tab selection
		// to the pages.
		mOrderTab.setTabsFromPagerAdapter(_adapterPage);
		mViewPager.setAdapter(_adapterPage);
		mOrderTab.setTabGravity(TabLayout.GRAVITY_FILL);
		mOrderTab.setupWithViewPager(mViewPager);

		// The adapter is built over the coupon's own issued list, which is why items appended
		// elsewhere appear after notifyDataSetChanged.
		_adapterIssueSuc = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, _coupons.getIssued());
		_lvIssueSuc.setAdapter(_adapterIssueSuc);
		_lvIssueSuc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row position indexes the same list the adapter shows, so the row's link is the
				// one copied.
				showDialogCopy(_coupons.getIssued().get(position));
			}
		});
		_lvReceive.setAdapter(new AdapterCouponsBuyer(this, _coupons.getReceived()));
		_lvUsed.setAdapter(new AdapterCouponsBuyer(this, _coupons.getUsed()));

		wtb.setTextRight(R.string.coupons_issue, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses this activity's intent so the position extra reaches ActIssue, which then
				// finds the same coupon; the result comes back through onActivityResult.
				Intent intent = getIntent();
				intent.setClass(ActCouponsDetail.this, ActIssue.class);
				startActivityForResult(intent, 0);
			}
		});
		_lvReceive.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long-press calls the receiver's phone; returning true consumes the event so no
				// click follows. Positions match the list order from parseReceiveOrUsed.
				MyUtils.call(ActCouponsDetail.this, _coupons.getReceived().get(position).getTel());
				return true;
			}
		});
		_lvUsed.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MyUtils.call(ActCouponsDetail.this, _coupons.getUsed().get(position).getTel());
				return true;
			}
		});
	}

	/**
	 * 点击已发行的列表项时弹出复制链接的对话框
	 * @param link 待复制的连接
	 */
	private void showDialogCopy(final String link) {
		new AlertDialog.Builder(this).setPositiveButton(com.seldevan.common.R.string.copy_link,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Gets the platform clipboard service by its service name and puts the
						// link on it as plain text.
						ClipboardManager cbm = (ClipboardManager) getSystemService("clipboard");
						cbm.setText(link);
					}
				}).create().show();
	}

	private void rqGetCouponsIssue() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				// On a failed response nothing is set, and the tabs stay unbuilt.
				if (NetBbg.isSuc(jo)) {
					JSONArray array = BbgJSONUtil.getJSONArray(jo, "data");

					try {
						// The data array holds three arrays in fixed order: issued ids, receivers,
						// users who used it. initView runs only after all three parse; a
						// JSONException is logged and the views stay unbuilt.
						_coupons.setIssued(parseIssued(array.getJSONArray(0)));
						_coupons.setReceived(parseReceiveOrUsed(array.getJSONArray(1)));
						_coupons.setUsed(parseReceiveOrUsed(array.getJSONArray(2)));
						initView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				// Detail request, with the coupon id passed as fk.
				return new StringBuilder("mer/getCouponsDetail").append("?fk=").append(_coupons.getId());
			}
		});
	}

	/**
	 * 解析已经发行的优惠券ID列表
	 * @param array 收到的JSON数组
	 * @return 返回优惠券网址列表
	 */
	private List<String> parseIssued(JSONArray array) {
		int length;
		List<String> rsList;

		length = array.length();
		rsList = new ArrayList<String>(length);

		for (int i = 0; i < length; ++i) {
			try {
				// Each numeric id becomes a link string through MyUtils.getLink; an element that
				// is not a long is logged and skipped, so the result can be shorter than the
				// array.
				rsList.add(MyUtils.getLink(array.getLong(i)).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return rsList;
	}

	/**
	 * 解析收到的或者已经使用的优惠券的领取者列表
	 * @param array 收到的JSONArray
	 * @return 返回优惠券领取列表，领取者信息参考{@link BeanCouponsBuyer}
	 */
	private List<BeanCouponsBuyer> parseReceiveOrUsed(JSONArray array) {
		int length;
		List<BeanCouponsBuyer> rsList;

		length = array.length();
		rsList = new ArrayList<BeanCouponsBuyer>(length);

		for (int i = 0; i < length; ++i) {
			// One buyer per object, kept in array order so list positions match adapter rows.
			rsList.add(new BeanCouponsBuyer(BbgJSONUtil.getJSONObjectAt(array, i)));
		}

		return rsList;
	}
}
