/*
 * Shows one worker, chosen by the list position passed in the intent, and lets the manager change
 * the worker's job and permissions, bind categories and reset the password. On start the header,
 * phone and job come from the worker bean. The account, permission text and categories come from a
 * detail request, which is sent only when the bean has none yet. Each edit opens a dialog and then
 * posts to the server, and the bean and views change only when the reply reports success. Owners
 * and shop captains are view-only here.
 */
package com.seldevan.mall.hr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.shop.BeanShopCata;
import com.seldevan.mall.utils.NetUtil;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

/**
 * 人力管理
 * <ul>
 * <li>查看工人信息</li>
 * <li>改变工人身份</li>
 * <li>修改工人权限</li>
 * <li>绑定/解绑 分类</li>
 * <li>重置密码</li>
 * </ul>
 */
public final class ActWorker extends BaseAct implements MallPerm {

	/**
	 * Intent extra key for the worker's index in BeanMall's worker list; when the extra is
	 * missing, index 0 is used.
	 */
	static final String INTENT_NAME_POSI = "A";

	@InjectView(id = R.id.hai_wtb)
	private WdTopBar _wtb ;
	@InjectView(id = R.id.haw_tv_account)
	private TextView tvAccount ;
	@InjectView(id = R.id.haw_v_account)
	private View vAccount ;
	@InjectView(id = R.id.haw_tv_tel)
	private TextView tvTel ;
	@InjectView(id = R.id.haw_tv_job)
	private TextView tvJob ;
	@InjectView(id = R.id.haw_tv_perm)
	private TextView tvPerm ;
	@InjectView(id = R.id.hai_lv)
	private ListView _lvCata ;
	/**
	 * Views tagged with click = "onClickCallBack" send their taps to that method, which chooses a
	 * dialog by view id.
	 */
	@InjectView(id = R.id.hai_tv_set, click = "onClickCallBack")
	private View _tvSetCata ;

	@InjectView(id = R.id.haw_tv_set_job_perm, click = "onClickCallBack")
	private TextView tvSetJobPerm ;
	@InjectView(id = R.id.haw_tv_reset_passwd, click = "onClickCallBack")
	private TextView tvResetPasswd ;

	private BeanWorker _worker ;
	/** 当前工人绑定的分类 */
	private ArrayAdapter<BeanShopCata> _adapter ;
	// 设置工作和权限的Dialog
	private Spinner spJob ;
	/**
	 * These check boxes and spJob stay null until showDialogJobAndPerm inflates the dialog.
	 * notifyPermChecked and getPerm read them, so those two may run only after that.
	 */
	private CheckBox cbSeeShop ;
	private CheckBox cbSetShop ;
	private CheckBox cbSetSn ;
	private CheckBox cbStat ;

	private BeanMall _mall = BeanMall.getIns() ;
	/**
	 * Maps a spinner position to the permission mask shown when that position is picked; -1 is
	 * read back for positions not stored yet.
	 */
	private SparseIntArray _mapJopPerm = new SparseIntArray() ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hr_act_worker);
		_worker = _mall.getListWorker().get(getIntent().getIntExtra(INTENT_NAME_POSI, 0)) ;
		initView();
	}
	private void initView() {
		_wtb.setText(_worker.getName());
		// JOB_OWNER (0) and JOB_CAP (1) pass this test, so these workers get no edit or reset
		// button and no account row. Only other jobs get long-press dialing and account copying.
		if(_worker.getJob() <= MallJob.JOB_CAP){
			tvSetJobPerm.setVisibility(View.GONE);
			tvResetPasswd.setVisibility(View.GONE);
			vAccount.setVisibility(View.GONE);
		} else{
			tvTel.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					MyUtils.dial(ActWorker.this, _worker.getTel());
					return true;
				}
			});
			tvAccount.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					copyAccount();
					return true;
				}
			});
		}
		tvTel.setText(_worker.getTel());
		tvJob.setText(_worker.getJobResId());
		// hasDetail is true once an account is stored, so the detail request is sent only on the
		// first visit for this bean.
		if(_worker.hasDetail()){
			showDetail();
		} else{
			rqGetWorker();
		}
	}

	private void showDetail() {
		tvAccount.setText(_worker.getAccount());
		showPerm() ;
		showCata();
	}
	/**
	 * Builds a separated list of the permissions in the mask, in the fixed order see shop, set
	 * shop, set sn, stat. For example, perm 0x3 (SEE_SHOP 0x2 plus STAT 0x1) lists see-shop and
	 * then stat. A mask with none of the four flags shows the no-permission text.
	 */
	private void showPerm() {
		int perm = _worker.getPerm() ;
		StringBuilder sbPerm = new StringBuilder() ;
		Resources mRes = getResources() ;
		String comma = mRes.getString(com.seldevan.common.R.string.comma) ;
		if(MyUtils.and(perm, MallPerm.MALL_PERM_SEE_SHOP))
			sbPerm.append(getString(R.string.hr_perm_see_shop)).append(comma) ;
		if(MyUtils.and(perm, MallPerm.MALL_PERM_SET_SHOP))
			sbPerm.append(getString(R.string.hr_perm_set_shop)).append(comma) ;
		if(MyUtils.and(perm, MallPerm.MALL_PERM_SET_SN))
			sbPerm.append(getString(R.string.hr_perm_set_sn)).append(comma) ;
		if(MyUtils.and(perm, MallPerm.MALL_PERM_STAT))
			sbPerm.append(getString(R.string.hr_perm_stat)).append(comma) ;
		if(sbPerm.length() > 0){
			// deleteCharAt removes one character, the end of the separator appended after the last
			// entry.
			tvPerm.setText(sbPerm.deleteCharAt(sbPerm.length() -1)) ;
		} else{
			tvPerm.setText(R.string.haw_no_perm) ;
		}
	}
	private void showCata() {
		// The adapter wraps the worker's own category list, so rqSetWorkerCata can clear and
		// refill that list and then call notifyDataSetChanged to refresh the rows.
		_adapter = new ArrayAdapter<BeanShopCata>(this, android.R.layout.simple_spinner_dropdown_item, _worker.getCatas());
		_lvCata.setAdapter(_adapter) ;
	}
	public void onClickCallBack(View v){
		switch (v.getId()) {
		case R.id.haw_tv_reset_passwd:
			showDialogResetPasswd() ;
			break;
		case R.id.haw_tv_set_job_perm:
			showDialogJobAndPerm() ;
			break ;
		case R.id.hai_tv_set:
			showDialogCataChoice() ;
			break ;
		}
	}
	private void copyAccount() {
		new AlertDialog.Builder(this)
		.setPositiveButton(R.string.copy_account, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE) ;
				// Copies the text shown in tvAccount, which is the account once the detail has
				// loaded.
				cbm.setText(tvAccount.getText().toString());
			}
		})
		.create().show() ;
	}
	private void showDialogCataChoice() {
		List<BeanShopCata> listCata = _mall.getListShopCata() ;
		// When the mall categories are not loaded yet, they are fetched and this method runs again
		// once NetUtil reports success.
		if(listCata == null){
			NetUtil.getMallCata(this, _mall, new NetUtil.HandlerSuc(){ @Override public void suc() {
				showDialogCataChoice();
			}});
		} else{
			// The "add category" cell (id -1) that MainTab02 appends last for cap users is no category.
			if(!listCata.isEmpty() && listCata.get(listCata.size() - 1).getId() < 0) listCata = listCata.subList(0, listCata.size() - 1) ;
			// Both arrays are sized to the trimmed list, so index i in the dialog is position i in
			// listCata. Trimming removes only the last element, so each index also matches the
			// full list used in rqSetWorkerCata.
			final CharSequence[] items = new CharSequence[listCata.size()] ;
			final boolean[] checkedItems = new boolean[listCata.size()] ;
			Iterator<BeanShopCata> iterator = listCata.iterator() ;
			int i = 0 ;
			// A worker with no category list yet starts with every box unchecked.
			if(_worker.getCatas() == null){
				while(iterator.hasNext()){
					items[i++] = iterator.next().getName();
				}
			} else{
				while(iterator.hasNext()){
					BeanShopCata item = iterator.next() ;
					items[i] = item.getName() ;
					// Categories are matched by id because the worker's categories are separate
					// objects parsed from the detail JSON. For example, bound ids {5} against mall
					// ids [3, 5, 7] give checked [false, true, false].
					for(BeanShopCata cataChecked : _worker.getCatas()){
						if(cataChecked.getId() == item.getId()){
							checkedItems[i] = true ;
							break ;
						}
					}
					i++ ;
				}
			}
			new AlertDialog.Builder(this)
			.setTitle(R.string.hr_dt_choice)
			.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// The listener writes into the same array that the confirm button sends, so
					// confirm posts the current ticks. Cancel drops them.
					checkedItems[which] = isChecked ;
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					rqSetWorkerCata(checkedItems) ;
				}
			})
			.create().show() ;
		}
	}
	/** 绑定和解绑 */
	private void rqSetWorkerCata(final boolean[] checkedItems) {
		// Maps checked indices back onto the mall's full category list. For example, checked
		// [false, true, false] over ids [3, 5, 7] gives cids [5] and a new local list holding only
		// that category.
		final List<BeanShopCata> listCheckedNew = new ArrayList<BeanShopCata>() ;
		List<BeanShopCata> listSrc = _mall.getListShopCata() ;
		final List<Long> cids = new ArrayList<Long>() ;
		for(int i = 0 ; i < checkedItems.length ; i ++){
			if(checkedItems[i]){
				listCheckedNew.add(listSrc.get(i)) ;
				cids.add(listSrc.get(i).getId()) ;
			}
		}
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if(NetBbg.isSuc(jo)){
					// Local state changes only after the server reports success. Saved before the
					// detail came, the detail is loaded now and shows the saved categories.
					if(_adapter == null){
						rqGetWorker() ;
					} else{
						// This edits the list backing _adapter in place, so the
						// notifyDataSetChanged call below redraws it.
						_worker.getCatas().clear() ;
						_worker.getCatas().addAll(listCheckedNew);
						_adapter.notifyDataSetChanged();
					}
					toast(R.string.hr_t_set_cata_suc) ;
				} else{
					toast(R.string.hr_t_set_cata_error) ;
				}
			}
			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>() ;
				// The worker id and the full set of checked category ids are sent together.
				map.put("wid", _worker.getId()) ;
				map.put("bids", cids) ;
				map.put("rqType", 1) ;
				return map ;
			}
			@Override
			public String urlPath() {
				return "mer/bind_worker";
			}
		}) ;
	}
	private void showDialogResetPasswd() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_alert)
		.setMessage(R.string.haw_dm_reset_passwd)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				rqResetPasswd() ;
			}
		})
		.create().show() ;
	}
	/**
	 * On success this shows a confirmation dialog; on failure it toasts the server's "msg" field.
	 */
	private void rqResetPasswd() {
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if(NetBbg.isSuc(jo)){
					showDialogResetSuc() ;
				} else{
					Toast.makeText(ActWorker.this, BbgJSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT).show() ;
				}
			}
			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>() ;
				map.put("id", _worker.getId()) ;
				map.put("editor", _worker.getUid()) ;
				map.put("rqType", AppContext.ORG_TYPE) ;
				return map ;
			}
			@Override
			public String urlPath() {
				return "mer/reset_passwd" ;
			}
		}) ;
	}
	private void showDialogResetSuc() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_alert)
		.setMessage(R.string.haw_dm_reset_passwd_suc)
		.setPositiveButton(R.string.known, null)
		.create().show() ;
	}

	/**
	 * Builds a GET query like mer/getWorker?id=12&rqType= followed by ORG_TYPE. A failed reply
	 * changes nothing and shows no message.
	 */
	private void rqGetWorker() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(JSONObject jo) {
				if(NetBbg.isSuc(jo)){
					_worker.setDetail(BbgJSONUtil.getJSONObject(jo, "data")) ;
					showDetail() ;
				}
			}
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("mer/getWorker").append("?id=").append(_worker.getId()).append("&rqType=").append(AppContext.ORG_TYPE);
			}
		}) ;
	}
	/**
	 * The dialog is inflated fresh on each opening. The boxes first show the worker's current
	 * mask, then the spinner moves to the worker's job.
	 */
	private void showDialogJobAndPerm() {
		View v = LayoutInflater.from(this).inflate(R.layout.hr_dialog_job_perm, null) ;
		spJob = (Spinner) v.findViewById(R.id.hdjp_sp_job) ;
		cbSeeShop = (CheckBox) v.findViewById(R.id.hdjp_cb_see_shop) ;
		cbSetShop = (CheckBox) v.findViewById(R.id.hdjp_cb_set_shop) ;
		cbSetSn = (CheckBox) v.findViewById(R.id.hdjp_cb_set_sn) ;
		cbStat = (CheckBox) v.findViewById(R.id.hdjp_cb_stat) ;

		notifyPermChecked(_worker.getPerm());
		initJob() ;
		// The worker's own mask is stored for the initial position before the listener is
		// attached. So when the spinner reports that selection, it shows the worker's mask and not
		// the job default. Ticks changed in the dialog are never stored in the map.
		_mapJopPerm.put(spJob.getSelectedItemPosition(), _worker.getPerm()) ;
		spJob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// -1 can serve as "absent" because every mask built from the four flags is 0 or
				// more.
				int perm = _mapJopPerm.get(position, -1) ;
				if(perm < 0){
					// The first visit to a position uses and caches the job's default mask. For
					// example, the first pick of position 1 (part-time captain) gives 0x2|0x4|0x1
					// = 0x7.
					perm = getPermDefOfJob(UtilHr.getJob(spJob)) ;
					_mapJopPerm.put(position, perm) ;
				}
				notifyPermChecked(perm) ;
			}
		});

		final AlertDialog mDialog =	new AlertDialog.Builder(this)
		.setTitle(R.string.haw_job_perm)
		.setView(v)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm, null)
		.create() ;
		mDialog.show() ;
		// Replacing the button's listener after show() stops the dialog from closing on its own.
		// It closes only after rqSetWorker gets a successful reply, so a failed request leaves the
		// user's choices in place.
		mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rqSetWorker(mDialog, UtilHr.getJob(spJob));
			}
		}) ;
	}
	private void notifyPermChecked(int perm) {
		cbSeeShop.setChecked(MyUtils.and(perm, MallPerm.MALL_PERM_SEE_SHOP)) ;
		cbSetShop.setChecked(MyUtils.and(perm, MallPerm.MALL_PERM_SET_SHOP)) ;
		cbSetSn.setChecked(MyUtils.and(perm, MallPerm.MALL_PERM_SET_SN)) ;
		cbStat.setChecked(MyUtils.and(perm, MallPerm.MALL_PERM_STAT)) ;
	}
	/**
	 * ORs the flag of each checked box into the mask; all four checked gives 0xF, none gives 0.
	 */
	private int getPerm() {
		int perm = 0x0 ;
		if(cbSeeShop.isChecked())
			perm |= MallPerm.MALL_PERM_SEE_SHOP ;
		if(cbSetShop.isChecked())
			perm |= MallPerm.MALL_PERM_SET_SHOP ;
		if(cbSetSn.isChecked())
			perm |= MallPerm.MALL_PERM_SET_SN ;
		if(cbStat.isChecked())
			perm |= MallPerm.MALL_PERM_STAT ;
		return perm ;
	}

	/**
	 * The inverse of UtilHr.getJob. Any job other than these three leaves position 0 (worker).
	 */
	private void initJob() {
		int posi = 0 ;
		switch (_worker.getJob()) {
		case MallJob.JOB_WORKER:
			posi = 0 ;
			break;
		case MallJob.MALL_JOB_PART_CAP:
			posi = 1 ;
			break;
		case MallJob.MALL_JOB_PART_WORKER:
			posi = 2 ;
			break;
		default:
			break;
		}
		spJob.setSelection(posi);
	}
	/** 获取工种的默认权限 */
	private int getPermDefOfJob(int job) {
		switch (job) {
		case MallJob.MALL_JOB_PART_CAP:
			return MallPerm.MALL_PERM_SEE_SHOP | MallPerm.MALL_PERM_SET_SHOP | MallPerm.MALL_PERM_STAT ;
		}
		return MallPerm.MALL_PERM_SEE_SHOP | MallPerm.MALL_PERM_STAT ;
	}
	private void rqSetWorker(final AlertDialog mDialog, final int job) {
		// The mask is read from the boxes at the moment confirm is pressed, and the same value is
		// sent and later stored.
		final int permNew = getPerm() ;
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if(NetBbg.isSuc(jo)){
					_worker.setJobAndPerm(job, permNew);
					tvJob.setText(_worker.getJobResId()) ;
					showPerm();
					showDialogSetSuc() ;
					// RESULT_OK is set only after a successful change, so the calling screen can
					// tell whether the job or permissions changed.
					setResult(Activity.RESULT_OK) ;
					mDialog.dismiss() ;
				}
			}
			@Override
			public String urlPath() {
				return "mer/set_worker" ;
			}
			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>() ;
				map.put("id", _worker.getId()) ;
				map.put("job", job) ;
				map.put("perm", permNew) ;
				map.put("rqType", AppContext.ORG_TYPE) ;
				return map ;
			}
		}) ;
	}
	private void showDialogSetSuc() {
		// Negative just closes the dialog; positive passes the worker's phone number to
		// MyUtils.call.
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_alert)
		.setMessage(R.string.haw_dm_set_worker_suc)
		.setNegativeButton(R.string.haw_dm_face_to_face, null)
		.setPositiveButton(R.string.haw_dm_tel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyUtils.call(ActWorker.this, _worker.getTel());
			}
		})
		.create().show() ;
	}

}
