/*
 * Lets a mall's manager list, add, edit and delete its promotions on a server, with each reply
 * handled by a DhNet NetTask that updates the shown list. onCreate sets up two list views with
 * their adapters and then loads the current promotions. The top bar's right button opens the
 * editor for a new promotion, a tap on a row opens it for editing, and a long press offers delete
 * or edit. showDialog edits a copy of the chosen promotion and hands it to addAct or setAct, which
 * build their request with packRqActData; delAct removes a row once the server confirms. A
 * promotion's kind is an int whose BIT_FIRST_ORDER flag is handled apart from the kind proper.
 */
package com.seldevan.mall.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.adapter.AdapterMallAct;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.bean.BeanAct;
import com.seldevan.mall.constants.ActType;
import com.seldevan.mall.utils.MyProperUtil;
import com.seldevan.mall.widget.WdQuery;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;

final public class ActMallAct extends BaseAct implements ActType {
	/*
	 * Views
	 */
	@InjectView(id = R.id.id_shop_act_history)
	private ListView lvHistory;
	@InjectView(id = R.id.id_shop_act_now)
	private ListView lvNow;
	@InjectView(id = R.id.ama_wtb)
	private WdTopBar wtb;
	
	/**
	 * Sections of the editor dialog, one per kind. showDialog reassigns them for every dialog it
	 * opens, so MyOnCheckedChangeListener always toggles the sections of the newest dialog.
	 */
	private View vSubPre;
	private View vSub;
	private View vDiscount;
	
	/*
	 * others
	 */
	private BeanMall mMall = BeanMall.getIns();
	/**
	 * listNew backs lvNow and listHistory backs lvHistory; getAct, addAct and delAct change only
	 * listNew.
	 */
	private List<BeanAct> listNew, listHistory;
	private AdapterMallAct adapterNow, adapterHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mall_act);
		
		initView();
		// initView must run first, because getAct's reply appends to listNew and notifies
		// adapterNow, and both are created there.
		getAct();
	}

	private void initView() {
		listNew = new ArrayList<BeanAct>();// for adapter of lv_now
		listHistory = new ArrayList<BeanAct>();// for adapter of lv_history

		adapterNow = new AdapterMallAct(listNew, this);
		adapterHistory = new AdapterMallAct(listHistory, this);

		lvNow.setAdapter(adapterNow);
		lvHistory.setAdapter(adapterHistory);
		
		wtb.setOnClickListenerRight(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add editor opens only while listNew is empty; otherwise a toast is shown and
				// no dialog opens.
				if(listNew.isEmpty()){
					// A blank BeanAct serves as the template; with isModify false its kind and
					// values are not read into the editor, only its times.
					showDialog(R.string.ma_tv_add, false, new BeanAct());
				}else{
					toast(R.string.ma_t_one_act);
				}
			}
		});
		
		lvNow.setOnItemClickListener(mOnItemClickListener);
		lvNow.setOnItemLongClickListener(mOnItemLongClickListener);
		lvHistory.setOnItemClickListener(mOnItemClickListener);
		lvHistory.setOnItemLongClickListener(mOnItemLongClickListener);
	}
	
	/**
	 * Shared by both lists: the parent's id decides which list the position indexes into, and any
	 * other id leaves the promotion null.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BeanAct beanShopAct = null;
			switch (parent.getId()) {
			case R.id.id_shop_act_now:
				beanShopAct = listNew.get(position);
				break;
			case R.id.id_shop_act_history:
				beanShopAct = listHistory.get(position);
				break;
			}
			
			showDialog(R.string.ma_tv_modify, true, beanShopAct);
		}
	};
	
	/**
	 * Picks the list the same way as the tap listener; returning true consumes the long press, so
	 * no tap follows it.
	 */
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			BeanAct beanShopAct = null;
			switch (parent.getId()) {
			case R.id.id_shop_act_now:
				beanShopAct = listNew.get(position);
				break;
			case R.id.id_shop_act_history:
				beanShopAct = listHistory.get(position);
				break;
			}
			showDialogOptChoice(beanShopAct);
			return true;
		}
	};
	
	/**
	 * Two-button chooser: delete goes through a confirmation dialog first, while modify opens the
	 * same editor as a tap.
	 */
	private void showDialogOptChoice(final BeanAct beanShopAct){
		new AlertDialog.Builder(this)
		.setNegativeButton(com.seldevan.common.R.string.del, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialogDel(beanShopAct);
			}
		})
		.setPositiveButton(R.string.modify, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialog(R.string.ma_tv_modify, true, beanShopAct);
			}
		})
		.create().show();
	}
	
	private void showDialogDel(final BeanAct beanShopAct){
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_alert)
		.setMessage(R.string.ma_dt_del)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm_del, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delAct(beanShopAct);
			}
		})
		.create().show();
	}
	
	/**
	 * Builds the editor from dialog_act. For an edit it preselects the kind's radio button and
	 * fills only that kind's two fields; the times are filled for both add and edit. The confirm
	 * button reads the chosen kind's fields into num and point, adds the first-order flag if the
	 * checkbox is ticked, and passes the copy to setAct or addAct.
	 */
	@SuppressLint("InflateParams")
	private void showDialog(int titleId, final boolean isModify, final BeanAct beanShopAct) {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_act, null);

		RadioGroup rgType = (RadioGroup) v.findViewById(R.id.id_dialog_shop_act_type);
		CheckBox cbNew = (CheckBox) v.findViewById(R.id.id_dialog_shop_act_new);

		// 打折、减满、减满先返
		vDiscount = v.findViewById(R.id.dsa_v_discount);
		EditText etNumDiscount = (EditText) v.findViewById(R.id.dsa_et_discout_num);
		EditText etPointDiscount = (EditText) v.findViewById(R.id.dsa_et_discout_point);

		vSub = v.findViewById(R.id.dsa_v_sub);
		EditText etNumSub = (EditText) v.findViewById(R.id.dsa_et_sub_num);
		EditText etPointSub = (EditText) v.findViewById(R.id.dsa_et_sub_point);

		vSubPre = v.findViewById(R.id.dsa_v_sub_pre);
		EditText etNumSubPre = (EditText) v.findViewById(R.id.dsa_et_sub_pre_num);
		EditText etPointSubPre = (EditText) v.findViewById(R.id.dsa_et_sub_pre_point);
		
		WdQuery wdq = (WdQuery) v.findViewById(R.id.dsa_wdq);
		int type;
		if (isModify) {
			cbNew.setSelected(beanShopAct.isNew());
			cbNew.setChecked(beanShopAct.isNew());
			type = beanShopAct.getType();
			if(beanShopAct.isNew()){
				// The flag is cleared before the kind is used as an index, so a first-order
				// promotion still selects its kind's button; the checkbox carries the flag
				// instead.
				type &= ~BIT_FIRST_ORDER;
				cbNew.setChecked(true);
			}
			((RadioButton)rgType.getChildAt(type)).setChecked(true);
			// Only the sub and sub_pre cases hide the discount section, so it stays visible for a
			// discount and for any unmatched kind.
			switch (type) {
			case ACT_TYPE_DISCOUNT:
				MyUtils.showRealValue(etPointDiscount, beanShopAct.getPoint());
				MyUtils.showRealValue(etNumDiscount, beanShopAct.getNum());
				break;
			case ACT_TYPE_SUB:
				vDiscount.setVisibility(View.GONE);
				vSub.setVisibility(View.VISIBLE);
				MyUtils.showRealValue(etPointSub, beanShopAct.getPoint());
				MyUtils.showRealValue(etNumSub, beanShopAct.getNum());
				break;
			case ACT_TYPE_SUB_PER:
				vDiscount.setVisibility(View.GONE);
				vSubPre.setVisibility(View.VISIBLE);
				MyUtils.showRealValue(etPointSubPre, beanShopAct.getPoint());
				MyUtils.showRealValue(etNumSubPre, beanShopAct.getNum());
				break;
			}
		}
		wdq.setTimeBegin(beanShopAct.getTimeBegin());
		wdq.setTimeEnd(beanShopAct.getTimeEnd());
		
		// The dialog edits a copy, so a cancel or a refused save leaves the listed promotion as it was.
		final BeanAct edit = new BeanAct();
		edit.set(beanShopAct);
		// The listener writes the chosen kind into the copy at once, which is why the confirm
		// handler reads the kind from the copy.
		rgType.setOnCheckedChangeListener(new MyOnCheckedChangeListener(edit));

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(titleId).setView(v)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is stripped so the switch sees the plain kind, and the checkbox
						// alone then decides whether it comes back. For example, a stored
						// ACT_TYPE_SUB | BIT_FIRST_ORDER saved with the box unticked becomes
						// ACT_TYPE_SUB.
						int type = edit.getType() & ~BIT_FIRST_ORDER;
						switch (type) {
						case ACT_TYPE_DISCOUNT:
							edit.set(MyUtils.getIntValue(etNumDiscount),
									MyUtils.getIntValue(etPointDiscount));
							break;
						case ACT_TYPE_SUB:
							edit.set(MyUtils.getIntValue(etNumSub),
									MyUtils.getIntValue(etPointSub));
							break;
						case ACT_TYPE_SUB_PER:
							edit.set(MyUtils.getIntValue(etNumSubPre),
									MyUtils.getIntValue(etPointSubPre));
							break;
						// An unmatched kind keeps whatever num and point edit.set(beanShopAct)
						// copied in.
						default:
							break;
						}
						if(cbNew.isChecked()){
							type |= BIT_FIRST_ORDER;
						}
						edit.setType(type);
						edit.setTime(wdq.getTimeBegin(), wdq.getTimeEnd());
						// setAct also receives the listed promotion so it can update that object
						// once the server accepts the save.
						if (isModify) {
							setAct(edit, beanShopAct);
						} else {
							addAct(edit);
						}
					}
				}).create().show();
	}

	private void getAct() {
		// Loads the mall's promotions with a GET. On code 196 every element of data is appended to
		// listNew, without clearing it first, and lvNow refreshes; any other code is ignored
		// without a message.
		final Map<String, Object> params = new HashMap<>();
		params.put("id", mMall.getId());
		params.put("isSb", false);

		final String url = MyProperUtil.getUrl(this, "get_act");
		DhNet dhNet = new DhNet(url, params);
		dhNet.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				int code = JSONUtil.getInt(response.jSON(), "code"); // 返回状态码
				
				if (196 == code) { // 获取成功
					JSONArray arr = JSONUtil.getJSONArray(response.jSON(), "data");
					for (int i = 0; i < arr.length(); i++) {
						listNew.add(new BeanAct(JSONUtil.getJSONObjectAt(arr, i)));
					}
					
					adapterNow.notifyDataSetChanged();
				}
			}
		});
	}

	private void addAct(final BeanAct beanShopAct) {
		// Nothing is sent when isLegal fails; the time-range toast is shown instead.
		if (beanShopAct.isLegal()) {
			final Map<String, Object> map = packRqActData(beanShopAct);

			final String url = MyProperUtil.getUrl(this, "add_act");
			DhNet dhNet = new DhNet(url, MyUtils.packPostData(map));
			dhNet.doPost(new NetTask(this) {

				@Override
				public void doInUI(Response response, Integer transfer) {
					int code = JSONUtil.getInt(response.jSON(), "code");
					if (197 == code) {
						// 获取所添加的促销表的id
						beanShopAct.setId(JSONUtil.getLong(response.jSON(), "data"));
						listNew.add(beanShopAct);
						adapterNow.notifyDataSetChanged();
					} else {
						Toast.makeText(ActMallAct.this, JSONUtil.getString(response.jSON(), "message"), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			toast(R.string.time_range_illegal);
		}
	}

	/**
	 * Builds the body shared by add and set: the mall id as fk, the kind with its flag, the times,
	 * the editor's uid, and point and num nested under tip. setAct adds id on top of this map.
	 */
	private Map<String, Object> packRqActData(BeanAct beanShopAct) {
		final Map<String, Object> map = new HashMap<>();
		map.put("rqType", AppContext.RQ_TYPE);
		
		map.put("fk", mMall.getId());
		map.put("type", beanShopAct.getType());
		map.put("timeBegin", beanShopAct.getTimeBegin());
		map.put("timeEnd", beanShopAct.getTimeEnd());
		map.put("editor", AppContext.uid);
		
		Map<String,Object> mapTip = new HashMap<>();
		mapTip.put("point", beanShopAct.getPoint());
		mapTip.put("num", beanShopAct.getNum());
		map.put("tip", mapTip);
		
		return map;
	}

	private void setAct(final BeanAct beanShopAct, final BeanAct listed) {
		if (beanShopAct.isLegal()) {
			final Map<String, Object> map = packRqActData(beanShopAct);
			// The id comes from the copy, which edit.set(beanShopAct) filled from the listed
			// promotion.
			map.put("id", beanShopAct.getId());

			String url = MyProperUtil.getUrl(this, "set_act");
			DhNet dhNet = new DhNet(url, MyUtils.packPostData(map));
			dhNet.doPost(new NetTask(this) {

				@Override
				public void doInUI(Response response, Integer transfer) {
					int code = JSONUtil.getInt(response.jSON(), "code");
					if (198 == code) { // 保存成功
						// The dialog edited a copy; the listed promotion takes it now that it is saved.
						listed.set(beanShopAct);
						// Only adapterNow is notified here, whichever list the row came from.
						adapterNow.notifyDataSetChanged();
					} else {
						Toast.makeText(ActMallAct.this, JSONUtil.getString(response.jSON(), "message"), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			toast(R.string.time_range_illegal);
		}

	}

	/**
	 * Deletes by id with no legality check. On code 199, List.remove drops the first element of
	 * listNew that equals the promotion; any other code changes nothing and shows no message.
	 */
	private void delAct(final BeanAct beanShopAct) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", beanShopAct.getId());
		params.put("rqType", AppContext.RQ_TYPE);

		final String url = MyProperUtil.getUrl(this, "del_act");
		DhNet dhNet = new DhNet(url, MyUtils.packPostData(params));
		dhNet.doPost(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				int code = JSONUtil.getInt(response.jSON(), "code"); // 返回状态码
				if (199 == code) { // 若删除成功,则从集合中删除，并刷新adapter
					listNew.remove(beanShopAct);
					adapterNow.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void log(String msg) {
		Log.i("ActMallAct", msg);
	}
	
	/**
	 * Keeps the copy's kind in step with the checked radio button and shows only that kind's
	 * section.
	 */
	private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
		private BeanAct beanShopAct;
		public MyOnCheckedChangeListener(BeanAct beanShopAct){
			this.beanShopAct = beanShopAct;
		}
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int type = beanShopAct.getType();
			switch (checkedId) {
			case R.id.dsa_rb_discount:
				vSub.setVisibility(View.GONE);
				vSubPre.setVisibility(View.GONE);
				vDiscount.setVisibility(View.VISIBLE);
				
				// Masking with BIT_FIRST_ORDER drops the old kind but keeps the first-order flag;
				// the discount case adds no kind bits after it.
				type &= BIT_FIRST_ORDER;
				break;
			case R.id.dsa_rb_sub:
				vDiscount.setVisibility(View.GONE);
				vSubPre.setVisibility(View.GONE);
				vSub.setVisibility(View.VISIBLE);
				
				type &= BIT_FIRST_ORDER;
				// The result is (old & BIT_FIRST_ORDER) | ACT_TYPE_SUB, so a first-order copy
				// stays first-order after switching to sub.
				type |= ACT_TYPE_SUB;
				break;
			case R.id.dsa_rb_sub_pre:
				vSub.setVisibility(View.GONE);
				vDiscount.setVisibility(View.GONE);
				vSubPre.setVisibility(View.VISIBLE);
				
				type &= BIT_FIRST_ORDER;
				type |= ACT_TYPE_SUB_PER;
				break;
			}
			// An id that matches none of the three buttons writes the kind back unchanged.
			beanShopAct.setType(type);
		}
	}
}
