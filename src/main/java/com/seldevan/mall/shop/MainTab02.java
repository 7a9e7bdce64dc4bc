/*
 * Shows a mall's shop categories in a grid and the shops of the selected category in a
 * pull-to-refresh list, and lets the user add, edit, reorder, take offline or delete both.
 * Categories come from the mall's cache when it is marked inited, or else from "mall/get_shop_c",
 * optionally filtered by the mall's comma-separated cid list. Selecting a category fills _listShop
 * from that category's cached shop list, or from "mall/get_shop_list_m" when it has none yet. Each
 * edit posts a request through NetBbg and changes local lists and adapters only in the success
 * callback. _cPosiSelected indexes _listC and is read by many callbacks, so every insert, delete
 * or reorder of categories must keep it in step.
 */
package com.seldevan.mall.shop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.util.PermissionsBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.activity.ActMain;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.constants.CoopStatus;
import com.seldevan.mall.constants.MallShopTag;
import com.seldevan.mall.utils.AsynImageLoader;
import com.seldevan.mall.widget.DialogSetSn;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.view.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品类目
 */
public final class MainTab02 extends Fragment{

	/**
	 * Request codes let onActivityResult tell a return from ActShopDetail (REQUEST_MODIFY) from
	 * one from ActAddShop; any code other than REQUEST_MODIFY takes the add path.
	 */
	private static final int REQUEST_ADD = 0;
	private static final int REQUEST_MODIFY = 1;

	/**
	 * Filled by InjectUtil.inject in onActivityCreated, so it is null before that call.
	 */
	@Inject(name="imageLoader")
	private AsynImageLoader imageLoader;

	/**
	 * Index into _listC of the highlighted category; setSelectedCategory, add, rqDelShopC and the
	 * reorder callback all move it.
	 */
	private int _cPosiSelected=0;
	private List<BeanShopCata> _listC;
	private ShopCataAdapter _adapterC;
	/**
	 * Copy of the selected category's shops shown by _adapterShop; its positions are the indexShop
	 * values later used to remove the same entry from the category's own list.
	 */
	private List<ShopBean> _listShop = new ArrayList<>();
	private AdapterShop _adapterShop;

	@InjectView(id= R.id.mt2_wtb)
	private WdTopBar wtb;
	@InjectView(id=R.id.mt2_gr_catalog)
	private GridView _gvC;
	/** 上拉刷新 下拉加载 */
	@InjectView(id = R.id.id_goods_list)
	private PullToRefreshListView lvPullGoodsList;
	/**
	 * Taken from lvPullGoodsList in initShopInfo, so it stays null until categories are available.
	 */
	private ListView _lvShop;

	private BeanMall mMall = BeanMall.getIns();
	/**
	 * Category ids parsed from the mall's cid string; null means getShopCategory keeps every
	 * category.
	 */
	private long _cids[];
	/**
	 * Widget of the most recently opened add or edit category dialog; mHandler hands this instance
	 * to the activity's image selector.
	 */
	private DialogShopCata myWidgetAddShopCata;
	/**
	 * Holds the pending radio choice of the status dialog between item clicks and confirm, as the
	 * anonymous listeners cannot assign a local variable.
	 */
	private int statusTmp;
	private Context mContext;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message 4 asks the host activity, cast to ActMain, to open its image selector for
			// the current category widget; other codes are ignored.
			switch (msg.what) {
			case 4:// 显示图片
				((ActMain) mContext)
						.openImageSelector(myWidgetAddShopCata);
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for dialogs, toasts and the ActMain casts used throughout the fragment.
		mContext = getContext();
		return inflater.inflate(R.layout.main_tab_02, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run after the layout is inflated in onCreateView, since it binds the view fields
		// from it, and before initView touches wtb.
		InjectUtil.inject(this);
		// When storage permission is granted the adapters are told to redraw so images can load;
		// _adapterC is checked because both adapters are created only in initShopInfo, where
		// _adapterShop is created right after it.
		PermissionsBbg.addWatcherPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
				new PermissionsBbg.WatcherPermission() {
					@Override
					public int refused() {
						return R.string.t_perm_storage_img;
					}

					@Override
					public void granted() {
						if (_adapterC != null) {
							_adapterC.notifyDataSetChanged();
							_adapterShop.notifyDataSetChanged();
						}
					}
				});
		PermissionsBbg.hasPerm(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
		// For example "3,7" gives _cids {3, 7}; any part that is not a number makes Long.parseLong
		// throw.
		if (mMall.getMcids() != null) {
			String[] cidsTmp = mMall.getMcids().split(",");
			_cids = new long[cidsTmp.length];
			for (int i = 0; i < cidsTmp.length; i++) {
				_cids[i] = Long.parseLong(cidsTmp[i]);
			}
		}
		// The top bar button is wired before the data exists; its handler checks _listC for null
		// itself.
		initView();
		// Cached categories are shown at once; otherwise getShopCategory calls initShopInfo only
		// after a successful reply.
		if(mMall.isShopCataInited()){
			initShopInfo();
		}else{
			getShopCategory();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results change nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_MODIFY) {
				// Extra "A" is the category index the child activity reports; if it equals the
				// current selection only the list is redrawn, otherwise that category is selected
				// and its shops reloaded.
				int posiC = data.getIntExtra("A", 0);
				if (posiC != _cPosiSelected) {
					setSelectedCategory(posiC);
				} else {
					_adapterShop.notifyDataSetChanged();
				}
			} else {
				// After an add, the category is always reselected so _listShop is rebuilt from
				// that category's cached or fetched shop list.
				int posiC = data.getIntExtra("A", 0);
				setSelectedCategory(posiC);
			}
		}
	}

	private void initView() {

		// The add-shop icon is wired only when the mall grants permission flag 4.
		if (mMall.hasPerm(4)) {
			wtb.setOnClickListenerRightIv(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// _listC is null until the categories have loaded.
					if(_listC == null){
						toast(R.string.mt2_t_no_cata);
						return;
					}
					if(mMall.isCap()){
						// For cap users the last entry is the add-category cell, so fewer than two
						// entries means no real category and the user is offered to create one
						// first.
						if (_listC.size() < 2) {
							new AlertDialog.Builder(mContext)
									.setTitle(R.string.dialog_alert)
									.setMessage(R.string.mt2_d_no_classify)
									.setPositiveButton(R.string.confirm,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int i) {
													showAddClassifyDialog();
												}
											}).setNegativeButton(R.string.cancel, null)
									.create().show();
							return;
						}
					}else if(_listC.isEmpty()){
						toast(R.string.mt2_t_no_cata);
						return;
					}
					Intent intent = new Intent(mContext, ActAddShop.class);
					// Extra "c" passes the selected category index to ActAddShop.
					intent.putExtra("c", _cPosiSelected);
					startActivityForResult(intent, REQUEST_ADD);
				}
			});
		}
	}

	private void initShopInfo() {
		// Builds both adapters and their click handlers over _listC, then selects the first
		// category with normal status; if none has it, nothing is selected and the shop list stays
		// empty.
		_listC = mMall.getListShopCata();
		// The mall's cached list keeps the cell once added, so a recreated tab does not add it again.
		if(mMall.isCap() && (_listC.isEmpty() || _listC.get(_listC.size() - 1).getId() > 0)){
			_listC.add(new BeanShopCata(-1L));
		}
		_adapterC = new ShopCataAdapter(_listC, getContext());
		_gvC.setAdapter(_adapterC);
		_gvC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int posi,
									long l) {

				// Positive ids are real categories; the -1 cell opens the add-category dialog
				// instead.
				if(_listC.get(posi).getId()>0){
					setSelectedCategory(posi);
				}else{
					showAddClassifyDialog();
				}

			}
		});
		_adapterShop = new AdapterShop(getContext(), _listShop, imageLoader);
		_lvShop = lvPullGoodsList.getRefreshableView();
		_lvShop.setAdapter(_adapterShop);

		// Long-press editing of categories is offered only to cap users.
		if(mMall.isCap()){
			_gvC.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view,
											   final int position, long l) {
					if (_listC.get(position).getId()>0) {
						showCataDialog(position);
					} else {
						showAddClassifyDialog();
					}
					return true;
				}
			});
		}

		if (mMall.hasPerm(2) || mMall.hasPerm(4)) {
			// Tapping a shop opens its detail with the shop index as "c" and the category index as
			// "d"; the reply comes back as REQUEST_MODIFY.
			_lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int posi,
										long l) {
					Intent intent = new Intent(getContext(), ActShopDetail.class);
					intent.putExtra("c", posi);
					intent.putExtra("d", _cPosiSelected);
					startActivityForResult(intent, REQUEST_MODIFY);
				}
			});
		}
		_lvShop.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
										   int posi, long l) {
				// Shops not in APPLY status get the option menu; applications open the approve
				// dialog only with flag 4, otherwise the press is consumed and nothing happens.
				ShopBean shopBean = _listShop.get(posi);
				if(shopBean.getCoopStatus()!=CoopStatus.APPLY){
					showShopSetDialog(posi);
				}else if(mMall.hasPerm(4)){
					showShopApplyDialog(shopBean,posi);
				}
				return true;
			}
		});
		// Picks the initial category; a category whose status is not normal is skipped even if it
		// comes first.
		for (int i = 0; i < _listC.size(); i++) {
			BeanShopCata cata = _listC.get(i);
			if (cata.getStatus() == ClassifyStatus.CLASSIFY_STATUS_NORMAL) {
				setSelectedCategory(i);
				break;
			}
		}
	}


	/**
	 * 获取所有类目
	 */
	private void getShopCategory() {

		// On success the new list is handed to mMall before it is filled, and the loops below add
		// to that same object; a failed reply never calls initShopInfo, so _listC stays null.
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			public void response(JSONObject jo) {
				if(NetBbg.isSuc(jo)){
					JSONArray array = BbgJSONUtil.getJSONArray(jo,"data");
					List<BeanShopCata> listC = new ArrayList<>(array.length());
					mMall.setListShopCata(listC);
					if(array.length()>0){
						// With no cid filter every category is kept; otherwise only ids found in
						// _cids, in server order, e.g. _cids {7} with ids 3, 7, 9 keeps only 7,
						// and an id listed twice in _cids is added twice.
						if(_cids==null){
							for(int i=0;i<array.length();i++){
								listC.add(new BeanShopCata(JSONUtil.getJSONObjectAt(array, i)));
							}
						}else{
							for(int i=0;i<array.length();i++){
								JSONObject jsonObjectAt = BbgJSONUtil.getJSONObjectAt(array, i);
								// An entry without an id reads as 0, which matches no real cid.
								long cid = BbgJSONUtil.getLong(jsonObjectAt, "id", 0L);
								for(long cidTmp:_cids){
									if(cidTmp == cid){
										listC.add(new BeanShopCata(jsonObjectAt));
									}
								}
							}
						}
					}
					initShopInfo();
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("mall/get_shop_c").append("?mid=").append(mMall.getId());
			}
		});
	}

	/**
	 * Highlights the category, empties _listShop and refills it either synchronously from the
	 * category's cache or later from the network.
	 */
	private void setSelectedCategory(int posi) {

		_cPosiSelected = posi;
		_adapterC.setSelectedItem(posi);
		// Invalidation makes the grid rebuild its cells so the old highlight disappears.
		_adapterC.notifyDataSetInvalidated();
		final BeanShopCata beanC = _listC.get(posi);
		_listShop.clear();

		if(beanC.isMerInited()){
			changeShopList(beanC);
		}else{
			getShopList(beanC);
		}
	}

	/**
	 * Copies rather than shares the category's list, which is why shop removals elsewhere edit
	 * both lists at the same index.
	 */
	private void changeShopList(BeanShopCata beanC) {
		_listShop.addAll(beanC.getListMer());
		_adapterShop.notifyDataSetChanged();
	}

	/**
	 * 获取店铺
	 */
	private void getShopList(final BeanShopCata beanC) {
		
		// Replaces the category's cached shops with the server list and marks it inited, so later
		// selections skip the network; nothing changes on a failed reply.
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			public void response(JSONObject jo) {
				if(NetBbg.isSuc(jo)){
					JSONArray data = JSONUtil.getJSONArray(jo, "data");
					beanC.getListMer().clear();
					for(int i=0;i<data.length();i++){
						beanC.addMer(i, new ShopBean(JSONUtil.getJSONObjectAt(data, i)));
					}
					beanC.setMerInited(true);
					// A reply for a category no longer selected only fills its cache.
					if(_listC.get(_cPosiSelected) == beanC){
						changeShopList(beanC);
					}
					// Ends the pull-to-refresh indicator once data has arrived.
					lvPullGoodsList.onRefreshComplete();
					// The fetched shops are also written to the local DBShop store.
					DBShop.getIns(mContext).batchInsertOrUpdate(beanC.getListMer());
				}else{
					return;
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("mall/get_shop_list_m").append("?mcid=").append(beanC.getId());
			}
		});
	}

	/**
	 * For a pending application: agree sets NORMAL, disagree asks again and then sets END, and the
	 * neutral button only closes.
	 */
	private void showShopApplyDialog(final ShopBean shopBean, final int indexShop) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_alert)
				.setMessage(R.string.mt2_t_d_msg)
				.setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						showShopApplyDisagree(shopBean,indexShop);
					}
				})
				.setNeutralButton(R.string.mt2_t_d_apply_neu, null)
				.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						setShopStatus(shopBean,CoopStatus.NORMAL,indexShop);
					}
				})
				.create().show();
	}

	private void showShopApplyDisagree(final ShopBean shopBean, final int indexShop) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_alert)
				.setMessage(R.string.sd_d_status_disagree)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						setShopStatus(shopBean,CoopStatus.END,indexShop);
					}
				})
				.create().show();
	}


	private void showShopSetDialog(final int indexShop){
		final ShopBean shop = _listShop.get(indexShop);
		Resources resources = getResources();
		// The array is sized for all five options and trimmed to indexOpt, giving four entries
		// without flag 8 and five with it: call, online toggle, optional sort, template toggle,
		// delete.
		CharSequence[] opts = new CharSequence[5];
		opts[0] = resources.getString(R.string.call);
		// The toggle reads "offline" only for NORMAL shops; any other status is offered "online".
		opts[1] = resources.getString(shop.getCoopStatus()==CoopStatus.NORMAL?R.string.opt_offline:R.string.opt_online);
		int indexOpt = 2;
		if(mMall.hasPerm(8)){
			opts[indexOpt++] = resources.getString(R.string.set_sn);
		}
		opts[indexOpt++] = resources.getString(MyUtils.and(shop.getMsTag(),MallShopTag.MALL_SHOP_BIT_TEMPL)?R.string.mt_shop_opt_templ_no:R.string.mt_shop_opt_templ);
		opts[indexOpt++] = resources.getString(com.seldevan.common.R.string.del);
		final CharSequence[] optsFinal = Arrays.copyOf(opts,indexOpt);
		new AlertDialog.Builder(mContext)
				.setTitle(shop.getName())
				.setItems(optsFinal, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, final int posi) {
						// Delete and template are found by their distance from the end, because
						// the optional sort entry shifts them; whatever remains after 0, 1 and
						// those two is the sort entry, reachable only when flag 8 added it.
						if(posi==0){
							MyUtils.call(mContext, shop.getTel());
						}else if(posi==1){
							if(mMall.hasPerm(4)){
								// NORMAL becomes SUSPEND and every other status becomes NORMAL,
								// but only with flag 4.
								setShopStatus(shop,shop.getCoopStatus()==CoopStatus.NORMAL?CoopStatus.SUSPEND:CoopStatus.NORMAL,indexShop);
							}else{
								toast(R.string.t_no_perm);
							}
						}else if(posi==optsFinal.length-1){
							showDialogDelShop(shop,indexShop);
						}else if(posi==optsFinal.length-2){
							// If the template bit is set, tag & ~bit clears it; otherwise tag |
							// bit sets it, leaving all other bits as they were.
							rqSetMallShopTag(shop, MyUtils.and(shop.getMsTag(),MallShopTag.MALL_SHOP_BIT_TEMPL)?shop.getMsTag()& ~MallShopTag.MALL_SHOP_BIT_TEMPL:shop.getMsTag() | MallShopTag.MALL_SHOP_BIT_TEMPL);
						}else{
							setShopSn(indexShop);
						}
					}
				}).create().show();
	}

	private void setShopSn(int posi) {
		// The sort dialog reorders _listShop and posts to "mall/set_shop_sn" with the selected
		// category id as fk; the callback then copies the new order into the category's cached
		// list so both lists keep matching indexes.
		new DialogSetSn<ShopBean>(mContext, posi, _lvShop, _listShop, R.string.mt2_d_set_sn_shop, getRqSetSnGoods(), "mall/set_shop_sn", new DialogSetSn.PositionChangeNotify() {
			@Override
			public void positionChangeNotify(int posiFrom, int posiTo) {
				List<ShopBean> listShop = mMall.getListShopCata().get(_cPosiSelected).getListMer();
				listShop.clear();
				listShop.addAll(_listShop);
			}
		});
	}


	/**
	 * Inserts the new category just before the last entry and selects it, e.g. [5, 9, -1] gives
	 * index 2 and [5, 9, new, -1]; the shop list is emptied because the new category has no shops
	 * yet.
	 */
	void add(final BeanShopCata shopClassifyBean) {
		_cPosiSelected = _listC.size() - 1;
		_listC.add(_cPosiSelected, shopClassifyBean);
		_adapterC.setSelectedItem(_cPosiSelected);
		_adapterC.notifyDataSetChanged();
		_listShop.clear();
		_adapterShop.notifyDataSetChanged();
	}

	/**
	 * Lets callers that edited a category object in place redraw the grid.
	 */
	void notifyCataSet() {
		_adapterC.notifyDataSetChanged();
	}

	private void showAddClassifyDialog() {
		// A fresh widget is built for each dialog and registered with ActMain; confirm delegates
		// saving to the widget's onClickConfirm.
		myWidgetAddShopCata = new DialogShopCata(this, mHandler);
		((ActMain) mContext).setMyWidgetAddShopCata(myWidgetAddShopCata);
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.mt2_add_cata)
				.setView(myWidgetAddShopCata)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						myWidgetAddShopCata.onClickConfirm();
					}
				})
				.create().show();
	}

	private void showCataDialog(final int posi) {
		// Offers status change and edit, plus sorting when the mall grants flag 8.
		final BeanShopCata shopClassifyBean = _listC.get(posi);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
				.setNegativeButton(R.string.set_status, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						showSetStatusDialog(shopClassifyBean,null,posi);
					}
				}).setPositiveButton(R.string.main_tab02_d_content,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
									showModifyClassifyDialog(shopClassifyBean);
							}
						});
		if(mMall.hasPerm(8)){
			dialog.setNeutralButton(R.string.set_sn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// subList is a view of _listC, so reordering it moves the same entries in
					// _listC.
					new DialogSetSn<BeanShopCata>(mContext, posi, _gvC, _listC.subList(0, _listC.size() - 1), R.string.mt2_d_set_sn_c, getRqSetSnC(), "mall/set_shop_c_sn", _c1PositionChangeNotify);
				}
			});
		}
		dialog.create().show();
	}

	/**
	 * Remaps the selected index after a category moves from posiFrom to posiTo. With 3 selected, a
	 * move from 1 to 4 gives 2, a move from 5 to 2 gives 4, and a move from 3 to 0 gives 0. For
	 * cap users the dialog is given the list without the trailing add-category entry, so it stays last.
	 */
	private DialogSetSn.PositionChangeNotify _c1PositionChangeNotify = new DialogSetSn.PositionChangeNotify(){

		@Override
		public void positionChangeNotify(int posiFrom, int posiTo) {
			if(posiFrom == _cPosiSelected){
				_cPosiSelected = posiTo;
			}else if(posiFrom<_cPosiSelected && posiTo>=_cPosiSelected){
				_cPosiSelected--;
			}else if(posiFrom>_cPosiSelected && posiTo<=_cPosiSelected){
				_cPosiSelected++;
			}
			_adapterC.setSelectedItem(_cPosiSelected);
		}
	};

	/**
	 * 店铺
	 */
	private Map<String, Object> getRqSetSnGoods() {
		// Read when the sort dialog is built, so fk is the id of the category selected at that
		// moment.
		BeanShopCata c1DO = _listC.get(_cPosiSelected);
		Map<String, Object> map = new HashMap<>();
		map.put("fk", c1DO.getId());
		return map;
	}

	/**
	 * 类别
	 */
	private Map<String, Object> getRqSetSnC() {
		Map<String, Object> map = new HashMap<>();
		map.put("fk", mMall.getId());
		return map;
	}

	/**
	 * With a null shopBean the dialog edits the category; checkedItem starts at the radio item
	 * that matches the current status, or 0 for an unlisted one.
	 */
	private void showSetStatusDialog(final BeanShopCata shopClassifyBean,
									 final ShopBean shopBean, final int posi) {
		int statusPre, titleId, checkedItem = 0;
		if(shopBean!=null){
			statusPre = shopBean.getCoopStatus();
			titleId = R.string.main_tab02_d_status_shop;
			switch (statusPre) {
			case CoopStatus.APPLY:// 撤回申请
				checkedItem = 1;
				break;
			case CoopStatus.SUSPEND: // 上下架
				checkedItem = 1;
				break;
			case CoopStatus.NORMAL:
				checkedItem = 0;
				break;
			case CoopStatus.END: // 删除
				checkedItem = 2;
				break;
			}
		}else{
			statusPre = shopClassifyBean.getStatus();
			titleId = R.string.main_tab02_d_status_classify;
			switch (statusPre) {
			case ClassifyStatus.CLASSIFY_STATUS_NORMAL: // 可用
				checkedItem = 0;
				break;
			case ClassifyStatus.CLASSIFY_STATUS_OFFLINE: // 不可用
				checkedItem = 1;
				break;
			}
		}

		final int statusPrev = statusPre;
		// Starting statusTmp at the old status means confirming without touching the radios sends
		// nothing.
		statusTmp = statusPre;

		new AlertDialog.Builder(mContext)
				.setTitle(titleId)
				.setSingleChoiceItems(R.array.shop_classify_status,
						checkedItem, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {

								// Item 0 stores 0 for a category and 1 for a shop, item 1 stores 1
								// for a category and 2 for a shop, and item 2 stores 16, which is
								// routed to the delete confirmation instead of a status request.
								switch (which) {
								case 0:
									statusTmp = shopBean == null ? 0 : 1;
									break;
								case 1:
									statusTmp = shopBean!=null?2:1;
									break;
								case 2:
									statusTmp = 16;
									break;
								default:
									statusTmp = statusPrev;
								}
							}
						}).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (statusTmp != statusPrev) {
								if(shopBean!=null){
									if(statusTmp!=16){
										setShopStatus(shopBean,statusTmp,posi);
									}else{
										showDelClassifyDialog(shopClassifyBean,shopBean,posi);
									}
								}else{
									if(statusTmp!=16){
										setClassifyStatus(shopClassifyBean,statusTmp);
									}else{
										showDelClassifyDialog(shopClassifyBean,shopBean,posi);
									}
								}
							}
					}
				}).create().show();
	}

	/**
	 * The negative button suspends the shop instead of deleting it, and sends nothing if it is
	 * already suspended.
	 */
	private void showDialogDelShop(final ShopBean shop,final int indexShop) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_alert)
				.setMessage(R.string.sd_d_status_cancel)
				.setNegativeButton(R.string.opt_offline, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if(shop.getCoopStatus() != CoopStatus.SUSPEND){
							setShopStatus(shop,CoopStatus.SUSPEND,indexShop);
						}
					}
				})
				.setPositiveButton(com.seldevan.common.R.string.del, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						setShopStatus(shop,CoopStatus.END,indexShop);
					}
				}).create().show();
	}

	private void showDelClassifyDialog(final BeanShopCata shopClassifyBean, final ShopBean shopBean,final int posi) {
		// Shared by shops and categories; a null shopBean selects the category message and
		// actions.
		int messageId = shopBean!=null?R.string.sd_d_status_cancel:R.string.main_tab02_d_del_classify_alert;
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_alert)
				.setMessage(messageId)
				.setNegativeButton(R.string.opt_offline, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if(shopBean!=null){
							if(shopBean.getCoopStatus() != CoopStatus.SUSPEND){	
								setShopStatus(shopBean, CoopStatus.SUSPEND,posi);
							}
						}else{
							if(shopClassifyBean.getStatus() != ClassifyStatus.CLASSIFY_STATUS_OFFLINE){
								setClassifyStatus(shopClassifyBean, ClassifyStatus.CLASSIFY_STATUS_OFFLINE);
							}
						}
					}
				})
				.setPositiveButton(com.seldevan.common.R.string.del, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if(shopBean!=null){
							setShopStatus(shopBean,CoopStatus.END,posi);
						}else{
							rqDelShopC(shopClassifyBean,posi);
						}
					}
				}).create().show();
	}

	/**
	 * 删除shopC
	 */
	private void rqDelShopC(final BeanShopCata cata,final int posi) {
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					// After the removal, deleting the selected category selects the one before it,
					// or index 0 when it was first; deleting one before the selection shifts the
					// index down, e.g. selected 3, delete 1 gives 2; one after it leaves the index
					// as it is.
					_listC.remove(posi);
					if(posi==_cPosiSelected&&mMall.getListShopCata().size()>0){
						if (posi > 0) {
							setSelectedCategory(posi - 1);
						} else {
							setSelectedCategory(0);
						}
					}else if(posi<_cPosiSelected){
						// The selected category moved up by one.
						_cPosiSelected--;
						_adapterC.setSelectedItem(_cPosiSelected);
					}
					_adapterC.notifyDataSetChanged();
				}
			}

			@Override
			public String urlPath() {
				return "mall/del_shop_c";
			}

			@Override
			public Map<String, Object> request() {
				Map<String,Object> map = new HashMap<>();
				map.put("id",cata.getId());
				// The current user id is sent as "editor".
				map.put("editor", AppContext.uid);
				return map;
			}

		});
	}

	private void showModifyClassifyDialog(BeanShopCata shopClassifyBean) {
		myWidgetAddShopCata = new DialogShopCata(this,
				shopClassifyBean, mHandler, imageLoader);
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.mt2_set_cata)
				.setView(myWidgetAddShopCata)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						myWidgetAddShopCata.onClickConfirm();
					}
				}).create().show();
	}

	private void setClassifyStatus(final BeanShopCata shopClassifyBean,
								   final int statusEnd) {

		NetBbg.postBbgUi(new NetBbg.PostBbg() {

			@Override
			public void response(JSONObject jo) {
				// The local status changes only after the server accepts it, then the grid
				// redraws.
				if(NetBbg.isSuc(jo)){
					toast(R.string.t_set_suc);
					shopClassifyBean.setStatus(statusEnd);
					_adapterC.notifyDataSetChanged();
				}
			}

			@Override
			public String urlPath() {
				return "mall/set_shop_c_status";
			}

			@Override
			public Map<String, Object> request() {
				Map<String,Object> map = new HashMap<>();
				map.put("id",shopClassifyBean.getId());
				map.put("status",statusEnd);
				map.put("fk",mMall.getId());
				return map;
			}
		});
	}

	/**
	 * 更改shop状态
	 * @param shopBean
	 *            传入shopBean
	 * @param statusEnd
	 *            传入修改后的status
	 */
	private void setShopStatus(final ShopBean shopBean,
			final int statusEnd, final int indexShop) {

		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					toast(R.string.t_set_suc);
					// Any status except END is set in place; END removes the shop at indexShop
					// from both _listShop and the category's cached list, which relies on both
					// having the same order.
					if(statusEnd!= CoopStatus.END){
						shopBean.setCoopStatus(statusEnd);
					}else{
						_listShop.remove(indexShop);
						_listC.get(_cPosiSelected).getListMer().remove(indexShop);
					}
					_adapterShop.notifyDataSetChanged();
				}
			}

			@Override
			public String urlPath() {
				return "mall/set_shop_status";
			}

			@Override
			public Map<String, Object> request() {
				Map<String,Object> map = new HashMap<>();
				// The shop is identified by its msid, not its position.
				map.put("msid",shopBean.getMsid());
				map.put("status",statusEnd);
				map.put("editor",AppContext.uid);
				return map;
			}
		});
	}

	private void rqSetMallShopTag(final ShopBean shop, final int tag) {
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					// The new tag is stored only on success; the option menu reads it again on its
					// next opening.
					shop.setMsTag(tag);
					toast(R.string.t_set_suc);
				}
			}

			@Override
			public String urlPath() {
				return "mall/set_shop_tag";
			}

			@Override
			public Map<String, Object> request() {
				Map<String,Object> map = new HashMap<>();
				map.put("id",shop.getMsid());
				map.put("tag",tag);
				return map;
			}
		});
	}

	/**
	 * Short toast built from a string resource with the saved context.
	 */
	private void toast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}


}
