/*
 * Collects the details of a new shop, checks them and posts them to the org/addOrg endpoint,
 * sending the device position with the request. onCreate reads the starting category, sets up the
 * spinners and the template list, then starts location updates. Those updates keep the longitude
 * and latitude fields current until onDestroy removes the listener. The apply button runs
 * marketterOpenShop, which checks the inputs in order and builds a request map with a nested shop
 * map. On success it adds the shop to its category, returns the category position as the result
 * and offers to clear the form for another shop.
 */
package com.seldevan.mall.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.constants.MallShopTag;
import com.seldevan.mall.constants.ShopMode;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

/**
 * Form for opening a new shop in the mall.
 */
public final class ActOpenShop extends BaseAct {
	/**
	 * Intent extra holding the category position to preselect; onCreate falls back to 0 when it is
	 * absent.
	 */
	public static final String INTENT_NAME_CLASSIFY_POSITION = "c";

    @InjectView(id = R.id.aosi_et_account)
    private EditText etAccount;
    @InjectView(id = R.id.aosi_et_name)
    private EditText etName;
    @InjectView(id = R.id.aosi_et_shop_name)
    private EditText etShopName;
    @InjectView(id = R.id.aosi_et_tel)
    private EditText etTel;
    @InjectView(id = R.id.aosi_et_addr)
    private EditText etAddr;
    @InjectView(id = R.id.aosi_sp_type)
    private Spinner spType;
    @InjectView(id = R.id.sda_sp_cata)
    private Spinner spCata;
    @InjectView(id = R.id.act_open_shop_info_longitude)
    private TextView tvLongitude;
    @InjectView(id = R.id.act_open_shop_info_latitude)
    private TextView tvLatitude;
    /**
     * The injection routes clicks on this button to onClickCallBack, which dispatches on the
     * button's id.
     */
    @InjectView(click = "onClickCallBack", id = R.id.act_open_shop_info_apply)
    private Button btApply;

    @InjectView(id = R.id.arn_cb_inshop)
    private CheckBox cbInshop;
    @InjectView(id = R.id.arn_cb_taken)
    private CheckBox cbTaken;
    @InjectView(id = R.id.arn_cb_online)
    private CheckBox cbOnline;
    @InjectView(id = R.id.arn_rb_cour_mode_immediate)
    private RadioButton rbCourModeImmediate;
    @InjectView(id = R.id.arn_rb_cour_mode_team)
    private RadioButton rbCourModeTeam;
    @InjectView(id = R.id.aosi_rb_mode_shop)
    private RadioButton rbShop;
    @InjectView(id = R.id.aosi_rb_mode_store)
    private RadioButton rbStore;
    @InjectView(id = R.id.sao_cb_templ)
    private CheckBox cbTempl;

    @InjectView(id = R.id.aosi_v_order_type)
    private View vOrderType;
    @InjectView(id = R.id.aosi_v_cour_method)
    private View vCourMethod;
    @InjectView(id = R.id.sao_v_templ)
    private View vTempl;
    @InjectView(id = R.id.aosi_v_shop_mode)
    private View vMode;
    @InjectView(id = R.id.aosi_v_cap)
    private View vCap;
    @InjectView(id = R.id.aosi_v_account)
    private View vAccount;

    @InjectView(id = R.id.sao_sp_templ)
    private Spinner spTempl;

	/**
	 * Sent as the top-level type of every request, whatever shop type is chosen in the spinner.
	 */
	private final int ORG_TYPE=1;
	/**
	 * Stays true until the type spinner reports a selection or the user confirms the type dialog;
	 * while it is true, submission stops at that dialog.
	 */
	private boolean isTypeUnClicked = true;//检测类型是否已选择，默认为未选择

    private BeanMall mMall = BeanMall.getIns();
    private List<ShopBean> listTempl;
    /**
     * Adapter over the mall's category list; its selected item gives the mcid sent with the shop
     * and the category the new shop joins on success.
     */
    private ArrayAdapter<BeanShopCata> _adapterC;
    /**
     * Category position from the intent; it preselects spCata and decides which category's
     * templates go to the front of the template list.
     */
    private int _posiC;

	private String locationProvider;
	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_act_open);
        _posiC=getIntent().getIntExtra(INTENT_NAME_CLASSIFY_POSITION, 0);
        initView();
        getPosition();
	}

    private void initView() {
        // Position 1 maps to TYPE_CATER in getShopType, so the caterer type is preselected;
        // passing false skips the selection animation.
        spType.setSelection(1, false);
        // The courier method group only applies to online orders, so its visibility follows this
        // checkbox.
        cbOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vCourMethod.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });
        _adapterC=new ArrayAdapter<BeanShopCata>(this,
                android.R.layout.simple_spinner_dropdown_item, mMall.getListShopCata());
        spCata.setAdapter(_adapterC);
        spCata.setSelection(_posiC);
        // initTempl reads _posiC and the same category list, so it runs after both are in place.
        initTempl();
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Any reported selection counts as the user having chosen a type, which lets
                // marketterOpenShop pass its type check.
                isTypeUnClicked = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Builds the template spinner from the shops of every category and wires the checkbox that
     * switches between copying a template and entering mode and order types by hand.
     */
    private void initTempl() {
        cbTempl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A template replaces the manual mode, order type and courier choices, so those
                // groups are hidden; unchecking restores them, and the courier group again follows
                // the online checkbox.
                if (isChecked) {
                    spTempl.setVisibility(View.VISIBLE);
                    vCourMethod.setVisibility(View.GONE);
                    vMode.setVisibility(View.GONE);
                    vOrderType.setVisibility(View.GONE);
                } else {
                    spTempl.setVisibility(View.GONE);
                    vCourMethod.setVisibility(cbOnline.isChecked()?View.VISIBLE:View.GONE);
                    vMode.setVisibility(View.VISIBLE);
                    vOrderType.setVisibility(View.VISIBLE);
                }
            }
        });
        // Template shops first (those of the current category at the top), then the others
        List<ShopBean> listTempl = new ArrayList<>();
        List<ShopBean> listNormal = new ArrayList<>();
        List<BeanShopCata> listCata = mMall.getListShopCata();
        int indexDef = 0;
        // Example with categories 0, 1, 2 and _posiC 1: templates A and B of category 0 are
        // appended as [A, B]; templates C and D of category 1 are each inserted at index 0, giving
        // [D, C, A, B]; templates of category 2 are appended after them.
        for (int i=0; i<listCata.size(); ++i) {
            if (i == _posiC) {
                for (ShopBean s: listCata.get(i).getListMer()) {
                    if (MyUtils.and(s.getMsTag(), MallShopTag.MALL_SHOP_BIT_TEMPL)) {
                        listTempl.add(0, s);
                    } else {
                        listNormal.add(s);
                    }
                }
            } else {
                for (ShopBean s: listCata.get(i).getListMer()) {
                    if (MyUtils.and(s.getMsTag(), MallShopTag.MALL_SHOP_BIT_TEMPL)) {
                        listTempl.add(s);
                    } else {
                        listNormal.add(s);
                    }
                }
            }
        }
        // Non-template shops follow all templates, in category order, and can still be picked as
        // the copy source.
        listTempl.addAll(listNormal);

        spTempl.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, listTempl));
        // With at least one entry, the first is selected and the checkbox is checked, which fires
        // the listener above and hides the manual groups; with none, the whole template group is
        // hidden and the manual fields stay in use.
        if (listTempl.size()>0) {
            spTempl.setSelection(indexDef);
            cbTempl.setChecked(true);
        } else {
            vTempl.setVisibility(View.GONE);
        }
    }
    public void onClickCallBack(View v){
        switch (v.getId()) {
            case R.id.act_open_shop_info_apply:
                marketterOpenShop();
                break;
        }
	}

    /**
     * Checks the form field by field and stops at the first failure with a toast or dialog, then
     * builds the request and posts it.
     */
    private void marketterOpenShop() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow()
                .getDecorView().getWindowToken(), 0);
        // The account must have at least 6 characters, as read by getTextTelAndAccountInput.
        String account=com.seldevan.common.util.MyUtils.getTextTelAndAccountInput(etAccount);
        if(account.length()<6){
            toast(R.string.t_account_length_error);
            return;
        }

        String name=etName.getText().toString().trim();
        if(name.length()==0){
            toast(R.string.asoi_t_cap_name_null);
            return;
        }

        String sname=etShopName.getText().toString().trim();
        if(sname.length()==0){
            toast(R.string.t_shop_name_null);
            return;
        }
        String tel=com.seldevan.common.util.MyUtils.getTextTelAndAccountInput(etTel);
        // Only a phone number of exactly 11 characters passes.
        if(tel.length()!=11){
            toast(R.string.t_tel_illegal);
            return;
        }
        // If the type spinner was never touched, a confirmation dialog is shown instead;
        // confirming there clears the flag and re-enters this method, so all checks above run
        // again.
        if(isTypeUnClicked){
            showDialogTypeUnChecked();
            return;
        }

        // Top-level organisation fields; the shop fields go in a nested map under the key shop.
        Map<String,Object> map=new HashMap<>();
        map.put("account",account);
        map.put("name", name);
        map.put("tel", tel);
        map.put("orgName", sname);
        map.put("type", ORG_TYPE);   //organization type
        map.put("fid",mMall.getId());
        map.put("editor", AppContext.uid);

		// Local copy of the new shop, filled alongside the request and added to the chosen
		// category only after the server accepts it.
		final ShopBean shopBean = new ShopBean(account, name, sname, tel);

		Map<String,Object> mapShop=new HashMap<>();
		// The nested map is stored before it is filled; the entries put into it below still reach
		// the request because the same map object is referenced.
		map.put("shop", mapShop);
        final BeanShopCata cata = (BeanShopCata) spCata.getSelectedItem();
        mapShop.put("mcid", cata.getId());
        int type=getShopType();
		shopBean.setType(type);
        mapShop.put("type", type);

        String addr=etAddr.getText().toString().trim();
        mapShop.put("addr",addr);
		shopBean.setAddr(addr);
        // Both stay 0.0 until a location fix arrives, and are sent as they are.
        mapShop.put("lng", longitude);
        mapShop.put("lat", latitude);

        // With a template, only its msid is sent at the top level and the shop map gets no mode,
        // order type, mid or fid. Without one, a mode radio must be checked and getOrderTypeCt
        // must return a non-zero code; otherwise the method returns after a toast.
        if (cbTempl.isChecked()) {
            final long msid = ((ShopBean) spTempl.getSelectedItem()).getMsid();
            map.put("templ", msid);
        } else {
            short mode;
            if (rbShop.isChecked()) {
                mode = ShopMode.MODE_SELF;
            } else if(rbStore.isChecked()) {
                mode = ShopMode.MODE_STORE;
            } else {
                toast(R.string.asoi_t_mode_null);
                return;
            }
            int orderType = getOrderTypeCt();
            // getOrderTypeCt has already shown the matching toast when it returns 0.
            if (orderType == 0) return;
            mapShop.put("mode", mode);
            mapShop.put("orderType", orderType);
            mapShop.put("mid",mMall.getId());
            shopBean.setMode(mode);
            shopBean.setOrderType(orderType);
            mapShop.put("fid", mMall.getFid());
        }
        // Disabled while the request runs so a second tap cannot post the shop twice; it is
        // enabled again on failure or by the success dialog's confirm button.
        btApply.setClickable(false);
		NetBbg.postBbgUi(new NetBbg.PostBbg() {

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
                    // The shop is put at the front of its category before its ids are set, then
                    // filled in from the data object; tag and sn default to 0 when absent.
                    cata.addMer(0, shopBean);
                    //data 包含 tag、msid、id、sn
                    JSONObject jsonObject = BbgJSONUtil.getJSONObject(jo, "data");
                    shopBean.setMsTag(BbgJSONUtil.getInt(jsonObject, "tag", 0)); //店铺的标记
                    shopBean.setMsid(BbgJSONUtil.getLong(jsonObject, "msid")); //店铺的标准id
                    shopBean.setId(BbgJSONUtil.getLong(jsonObject, "id"));
                    shopBean.setSn(BbgJSONUtil.getInt(jsonObject, "sn", 0));

					// The caller receives the selected category position under extra A, which may
					// differ from the position it passed in.
					int posi= spCata.getSelectedItemPosition();
					Intent dt=new Intent();
					dt.putExtra("A", posi);
					setResult(RESULT_OK, dt);
					showDialogConfirm();
				}else{
                    // On failure the button works again and the server's msg text is shown.
                    btApply.setClickable(true);
					Toast.makeText(ActOpenShop.this,BbgJSONUtil.getString(jo, "msg"),Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public String urlPath() {
				return "org/addOrg";
			}

			@Override
			public Map<String, Object> request() {
				return map;
			}
		});
    }
	/**
	 * Shows the success dialog: cancel closes the page, confirm clears the form for another shop.
	 */
	private void showDialogConfirm() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_alert)
		.setMessage(R.string.aas_dm_open_shop_suc)
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                finish();
			}
		})
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirm enables the button again and clears only the four text fields; address,
				// spinners and checkboxes keep their values for the next shop.
				btApply.setClickable(true);
				etAccount.setText("");
				etName.setText("");
				etShopName.setText("");
				etTel.setText("");
			}
		}).create().show();
	}

    /**
     * Tells the user no type was chosen, naming the caterer type preselected at position 1;
     * confirming submits with it, and cancelling leaves the form open.
     */
    private void showDialogTypeUnChecked(){

        StringBuilder sbMsg=new StringBuilder(getResources().getString(R.string.asoi_dm_type_null));

        sbMsg.append(getResources().getString(R.string.shop_type_cater));

        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_alert)
                .setMessage(sbMsg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isTypeUnClicked=false;
                        marketterOpenShop();
                    }
                }).create().show();
    }
    // Maps the type spinner position to the shop type code
    private int getShopType() {
        // Position 0 and any position above 5 fall to TYPE_RETAILER.
        switch (spType.getSelectedItemPosition()) {
            case 1: return ShopType.TYPE_CATER;
            case 2: return ShopType.TYPE_FRESH;
            case 3: return ShopType.TYPE_WHOLESALER;
            case 4: return ShopType.TYPE_AGENT_BUYER;
            case 5: return ShopType.TYPE_AGENT_WORK;
            default:
                return ShopType.TYPE_RETAILER;
        }
    }
    /**
     * 根据配送方式和订单方式构造出对应的orderType
     */
    private int getOrderTypeCt() {
        // Bits are ORed together: immediate courier 8, team courier 4, in-shop 2, taken 4.
        // Example: online with immediate courier plus in-shop gives 8 | 2 = 10; team courier plus
        // taken gives 4, since both set the same bit.
        int orderType = 0;
        if (cbOnline.isChecked()) {
            if (rbCourModeImmediate.isChecked()) orderType |= 8;
            if (rbCourModeTeam.isChecked()) orderType |= 4;
            // Online ordering without a courier method is rejected here, before the other order
            // types are looked at.
            if (orderType == 0) {
                toast(R.string.asoi_t_cour_method_null);
                return 0;
            }
        }
        if (cbInshop.isChecked()) orderType |= 2;
        if (cbTaken.isChecked()) orderType |= 4;
        // A 0 result always comes with a toast, so the caller can return without one.
        if (orderType==0) toast(R.string.asoi_t_order_type_null);

        return orderType;
    }
    /**
     * Uses GPS when it is enabled and the network provider otherwise; with neither, it shows a
     * toast and registers no listener. A last known fix, if there is one, fills the coordinates at
     * once, and later fixes arrive through locationListener.
     */
    private void getPosition() {
        // Getting Location Manager instance
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        // Find enabled providers
        List<String> providers = locationManager.getProviders(true);
        if(providers.contains(LocationManager.GPS_PROVIDER)){
            //If GPS is available preferred GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        }else if(providers.contains(LocationManager.NETWORK_PROVIDER)){
            //Otherwise fall back to network positioning
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }else{
            Toast.makeText(this, "没有可用的位置提供器",Toast.LENGTH_SHORT).show();
            return;
        }
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if(location != null){
            savePosition(location);
        }
        //Monitor location changes
        locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);

    }

    /**
     * Last saved position; longitude and latitude are sent with the shop, and all three stay 0.0
     * until a fix arrives.
     */
    private double  longitude, latitude, altitude;


    LocationListener locationListener=new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            savePosition(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };

    /**
     * Called for the last known fix and for every update; it overwrites the fields and shows
     * longitude and latitude on screen.
     */
    private void savePosition(Location location) {
        longitude = location.getLongitude();     //get longitude
        latitude  = location.getLatitude();      //get latitude
        altitude  = location.getAltitude();      //get altitude

        tvLongitude.setText(longitude + "");
        tvLatitude.setText(latitude + "");
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Remove update, in order to save resources
        if(locationManager != null){
            locationManager.removeUpdates(locationListener);
        }
    }
}
