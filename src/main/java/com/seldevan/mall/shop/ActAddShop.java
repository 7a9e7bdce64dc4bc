/*
 * Links an existing shop, found by its account, to a category of the mall, together with a tax
 * base and a tax ratio. onCreate takes a category index from the intent and fills the fee fields
 * from the mall info, fetching that info first if it is not loaded yet. A search stores the found
 * shop and reveals its name. Adding the shop posts it with the chosen category and fees, then
 * inserts it at the head of the local category list. On leaving, the category index is returned
 * whenever at least one shop was added, and a result from ActOpenShop is passed straight back.
 */
package com.seldevan.mall.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.utils.NetUtil;
import com.bianbiangou.mall.R;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONObject;

public final class ActAddShop extends BaseAct {
	public static final String INTENT_NAME_CLASSIFY_POSITION = "c";
	public static final String RESULT_EXTRA_POSI_C = "A";
	public BeanMall mMall = BeanMall.getIns();
	private ArrayAdapter<BeanShopCata> _adapterC;
	/**
	 * Index into mMall.getListShopCata(). It is set from the intent and then by the spinner, and
	 * it picks the category both for the request and for the local insert.
	 */
	private int _posiC;
	private ShopBean shopBean;
	/**
	 * Set by any successful add, so goBack reports RESULT_OK even if no further shop is added.
	 */
	private boolean _hasAddShop;

	@InjectView(id = R.id.aas_v_fee)
	private View vFee;
	@InjectView(id = R.id.as_et_base)
	private EditText etFeeBase;
	@InjectView(id = R.id.as_et_radio)
	private EditText etFeeRadio;
	@InjectView(click = "onClickCallBack", id = R.id.aas_tv_search)
	private TextView btSearch;
	@InjectView(click = "onClickCallBack", id = R.id.aas_tv_new)
	private TextView btNew;
	@InjectView(id = R.id.id_add_shop_account)
	private EditText etAccount;
	@InjectView(id = R.id.id_add_shop_v)
	private View vGroup;
	@InjectView(id = R.id.id_add_shop_name)
	private TextView tvName;
	@InjectView(id = R.id.id_add_shop_category)
	private Spinner spCategory;
	@InjectView(click = "onClickCallBack", id = R.id.id_add_shop_bt)
	private Button btAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_shop);

		// Falls back to the first category when the extra is absent.
		_posiC = getIntent().getIntExtra(INTENT_NAME_CLASSIFY_POSITION, 0);

		initView();
		
		if (mMall.isInited()) {
			handleGetMallInfo();
		}
		else{
			NetUtil.getInstance().getMallInfo(mMall, new CallbackBbg() {
				
				@Override
				public void suc(Object rs) {
					handleGetMallInfo();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A request that returns OK, such as the ActOpenShop screen, also ends this screen and
		// forwards its data unchanged; any other result keeps this screen open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	private void initView() {
		// The adapter wraps the mall's own category list, so the spinner labels each BeanShopCata
		// with its toString.
		_adapterC = new ArrayAdapter<BeanShopCata>(this, android.R.layout.simple_spinner_dropdown_item,
				mMall.getListShopCata());
		spCategory.setAdapter(_adapterC);
		spCategory.setSelection(_posiC);

		spCategory.setOnItemSelectedListener(new MyOnSelectedListener());
	}

	public void onClickCallBack(View view) {
		switch (view.getId()) {
		case R.id.aas_tv_new:
			Intent intent = new Intent(this, ActOpenShop.class);
			intent.putExtra(INTENT_NAME_CLASSIFY_POSITION, _posiC);
			startActivityForResult(intent, 0);
			break;

		case R.id.aas_tv_search:
			searchShop();
			break;

		case R.id.id_add_shop_bt:
			addShop();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	private void goBack(){
		if (_hasAddShop) {
			Intent data = new Intent();
			data.putExtra(RESULT_EXTRA_POSI_C, _posiC);
			setResult(RESULT_OK, data);
		}
		finish();
	}
	
	private void handleGetMallInfo(){
		MyUtils.showRealValue(etFeeBase, mMall.getFeeBase());
		etFeeRadio.setText(mMall.getFeeRadioForShow());
	}

	private void searchShop() {
		final String account = etAccount.getText().toString().trim();
		// A blank account is refused with a toast and no request is sent.
		if (account != null && !"".equals(account)) {
			NetBbg.getBbgUi(new NetBbg.GetBbg() {
				
				@Override
				public void response(JSONObject jo) {
					if (NetBbg.isSuc(jo)) {
				    	JSONObject jbData = JSONUtil.getJSONObject(jo, "data");
				    	shopBean = ShopBean.getInstanceSearch(jbData);
				    	
				    	tvName.setText(shopBean.getName());
				    	vGroup.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(ActAddShop.this,
								JSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public StringBuilder urlPathAndData() {
					// Builds the GET path with the trimmed account as its only query value.
					return new StringBuilder("shop/search_shop_by_account")
							.append("?account=").append(account);
				}
			});
		} else {
			Toast.makeText(this, R.string.add_shop_t_account_null, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Relies on shopBean from a successful search. The ratio is checked and stored here, while the
	 * other fields are read only when request() runs.
	 */
	private void addShop() {
		final Map<String,Object> map = new HashMap<String,Object>();
		
		String sFeeRadio = etFeeRadio.getText().toString().trim();
		// When the ratio field is empty, no taxRadio key is sent at all.
		if (MyUtils.notEmpty(sFeeRadio)) {
			// The ratio is typed as a percentage. For example, 12.5 passes and is sent as 0.125
			// after round3, while 150 is refused with a toast and nothing is posted.
			if(Float.valueOf(sFeeRadio) > 100){
				Toast.makeText(this, R.string.t_tax_too_large, Toast.LENGTH_SHORT).show();
				return;
			}
			map.put("taxRadio", MyUtils.round3(Float.valueOf(sFeeRadio) / 100));
		}
		
		
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					shopBean.setAddRpInfo(JSONUtil.getJSONObject(jo, "data"));
					// Index 0 puts the new shop at the front of the chosen category's list.
					mMall.getListShopCata().get(_posiC).addMer(0, shopBean);

					_hasAddShop = true;
					showSetStatusDialog();
				} else {
					Toast.makeText(ActAddShop.this,	JSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public Map<String, Object> request() {
				map.put("taxBase", MyUtils.getIntValue(etFeeBase));
				map.put("mid", mMall.getId());
				map.put("mcid", mMall.getListShopCata().get(_posiC).getId());
				map.put("fk", shopBean.getId());
				map.put("editor", AppContext.uid);
				return map;
			}
			
			@Override
			public String urlPath() {
				return "mall/add_shop";
			}
		});
	}

	/**
	 * Yes clears the form for another search; No leaves through goBack with the result set.
	 */
	private void showSetStatusDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_alert)
				.setMessage(R.string.as_d_set_status).setNegativeButton(com.seldevan.common.R.string.no, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goBack();
					}
				})
				.setPositiveButton(com.seldevan.common.R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						resetView();
					}
				}).create().show();
	}

	private void resetView() {
		vGroup.setVisibility(View.GONE);

		etAccount.setText("");
		etAccount.requestFocus();

		// Clearing the bean means the next add needs a fresh search.
		shopBean = null;
	}

	private class MyOnSelectedListener implements Spinner.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Only the category spinner updates the index; selections from any other id are
			// ignored.
			switch (parent.getId()) {
			case R.id.id_add_shop_category:
				_posiC = position;
				break;

			default:
				break;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
