/*
 * Form view for creating or editing a shop category: a name, an optional icon, a type radio group
 * and a link field used only for the link type. The two-argument constructor sets up creation with
 * the shop type preselected and link-field toggling; the other fills the form from an existing
 * BeanShopCata. The owner calls onClickConfirm, which validates input and, when a new local
 * picture has to be sent, uploads it first and then adds or modifies the category on the server
 * with the returned picture name. Successful results reach MainTab02 through add or notifyCataSet.
 */
package com.seldevan.mall.shop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.activity.ActLogin;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.utils.AsynImageLoader;
import com.seldevan.mall.utils.MyProperUtil;
import com.seldevan.mall.utils.PicUtil;
import com.bianbiangou.mall.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public final class DialogShopCata extends LinearLayout {
	private EditText etName, etLink;
	private ImageView ivImg;
	/**
	 * Holds either a local file path set through setImg or, in edit mode, the category's current
	 * icon name; isImgChanged tells the two apart.
	 */
	private String picLocal = null;
	private boolean isImgChanged = false;
	private BeanMall _mall;
	private Context _context;
	private Handler mHandler;
	private MainTab02 _mainTab;
	private BeanShopCata _cata;
	private RadioButton rbShop, rbShopApply, rbCourApply, rbLink;

	DialogShopCata(MainTab02 mainTab, Handler mHandler) {
		super(mainTab.getContext());
		_mall = BeanMall.getIns();
		init(mainTab, mHandler);
		rbShop.setVisibility(View.VISIBLE);
		rbShop.setChecked(true);
		rbShopApply.setVisibility(View.VISIBLE);
		rbCourApply.setVisibility(View.VISIBLE);
		rbLink.setVisibility(View.VISIBLE);

		rbShop.setOnCheckedChangeListener(onCheckedChangeListener);
		rbShopApply.setOnCheckedChangeListener(onCheckedChangeListener);
		rbCourApply.setOnCheckedChangeListener(onCheckedChangeListener);
		rbLink.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	/**
	 * Unlike the create constructor, this one registers no checked-change listener, so the link
	 * field is shown only when the category is TYPE_LINK and does not toggle afterwards.
	 */
	DialogShopCata(MainTab02 mainTab, BeanShopCata cata, Handler mHandler,
			AsynImageLoader imageLoader) {
		super(mainTab.getContext());
		_mall = BeanMall.getIns();
		init(mainTab, mHandler);
		_cata = cata;
		etName.setText(cata.getName());
		etName.requestFocus();
		if (null != cata.getIcon()) {
			picLocal = cata.getIcon();
			PicUtil.getPic(mainTab.getContext(), picLocal, ivImg, imageLoader,
					"mcphost");
		}
		switch (cata.getType()) {
		case BeanShopCata.TYPE_SHOP:
			checkTypeForSet(rbShop);
			break;
		case BeanShopCata.TYPE_SHOP_APPLY:
			checkTypeForSet(rbShopApply);
			break;
		case BeanShopCata.TYPE_COUR_APPLY:
			checkTypeForSet(rbCourApply);
			break;
		case BeanShopCata.TYPE_LINK:
			checkTypeForSet(rbLink);
			etLink.setText(cata.getCont());
			etLink.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void init(MainTab02 mainTab, Handler mHandler) {
		_mainTab = mainTab;
		_context = mainTab.getContext();
		this.mHandler = mHandler;
		View view = LayoutInflater.from(_context).inflate(
				R.layout.dialog_classify, this);
		etName = (EditText) view.findViewById(R.id.id_dialog_classify);
		ivImg = (ImageView) view.findViewById(R.id.id_dialog_classify_img);
		etLink = (EditText) view.findViewById(R.id.dc_et_link);

		rbShop = (RadioButton) view.findViewById(R.id.dc_rb_shop);
		rbShopApply = (RadioButton) view.findViewById(R.id.dc_rb_shop_apply);
		rbCourApply = (RadioButton) view.findViewById(R.id.dc_rb_cour_apply);
		rbLink = (RadioButton) view.findViewById(R.id.dc_rb_link);

		ivImg.setOnClickListener(new MyOnClickListener());
	}

	private void checkTypeForSet(RadioButton rb) {
		rb.setChecked(true);
		rb.setVisibility(View.VISIBLE);
	}

	/**
	 * After validation, a new category without a picture is added directly and one with a picture
	 * is uploaded first; an existing category is uploaded first when the image is marked changed
	 * and picLocal is set, modified with a null icon when it is marked changed but picLocal is
	 * null, and otherwise keeps its current icon. A checked link radio with an empty link stops
	 * here with a toast.
	 */
	void onClickConfirm() {
		final String name = etName.getText().toString().trim();
		if (MyUtils.isEmpty(name)) {
			Toast.makeText(_context, R.string.main_tab02_t_classify_null,
					Toast.LENGTH_SHORT).show();
		} else {
			String link = null;
			if (rbLink.isChecked()) {
				link = etLink.getText().toString().trim();
				if (link.length() == 0) {
					Toast.makeText(_context, R.string.t_cata_link_null,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (null == _cata) {
				if (null == picLocal) {
					addCatagory(name, null, link);
				} else {
					uploadImgMallClassify(picLocal, name, link, null, true);
				}
			} else {
				if (isImgChanged) {
					if (null == picLocal) {
						modifyCatagory(_cata, name, null, link);
					} else {
						uploadImgMallClassify(picLocal, name, link, _cata,
								false);
					}
				} else {
					modifyCatagory(_cata, name, _cata.getIcon(), link);
				}
			}
		}
	}

	String getName() {
		return etName.getText().toString().trim();
	}

	/**
	 * Marking the image as changed makes onClickConfirm upload this path instead of reusing the
	 * existing icon.
	 */
	public void setImg(String pic) {

		this.picLocal = pic;

		File file=new File(pic);

		this.ivImg.setImageURI(Uri.fromFile(file));

		this.isImgChanged = true;
	}

	public String getPicLocal() {

		return this.picLocal;
	}

	public boolean isImgChanged() {
		return isImgChanged;
	}

	private void uploadImgMallClassify(final String picLocal,
			final String catagoryName, final String cont, final BeanShopCata bean, final boolean isAdd) {
		// A mall id below 1 is treated as not logged in, so the login screen is opened and the
		// hosting activity finished instead of uploading.
		if (_mall.getId() < 1L) {
			_context.startActivity(new Intent(_context, ActLogin.class));
			_mainTab.getActivity().finish();
		} else {
			DhNet net = new DhNet();
			String url = MyProperUtil.getUrl(_context,
					"upload_img_mall_classify");
			net.clear();
			net.setUrl(url);

			File file = new File(picLocal);
			net.addFileListFile(file);

			net.uploadFileList(new NetTask(_context) {
				@Override
				public void doInUI(Response response, Integer transfer) {

					// The callback checks the "uploading" flag and acts only once it is false,
					// taking that call as the final server response.
					boolean uploading = (Boolean) response.getBundle("uploading");
					if (!uploading) {
						
						int code=BbgJSONUtil.getInt(response.jSON(), "code", 0);
						
						// Only code 40 counts as success here, and the "data" string is the stored
						// picture name, passed on as the category icon.
						if(code==40){
							
							String pic=BbgJSONUtil.getString(response.jSON(), "data");
							
							if(isAdd){
								addCatagory(catagoryName, pic, cont);
							}else{
								modifyCatagory(bean, catagoryName, pic, cont);
							}
						}else{
							
							
							Toast.makeText(_context, R.string.upload_pic_fail, Toast.LENGTH_SHORT).show();
						}
						
					}

				}
			});

		}
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Choosing an image is delegated to the owner's Handler as message 4; this view opens
			// no picker itself.
			mHandler.sendEmptyMessage(4);

		}

	}

	private void addCatagory(final String name, final String picRemote,
			final String cont) {
		Map<String, Object> map = getRqMap(name, picRemote, cont);
		map.put("fk", _mall.getId());
		// The type follows the checked radio in the order shop, shop apply, courier apply, and
		// falls back to TYPE_LINK when none of those three is checked.
		final byte type;
		if (rbShop.isChecked()) {
			type = BeanShopCata.TYPE_SHOP;
		} else if (rbShopApply.isChecked()) {
			type = BeanShopCata.TYPE_SHOP_APPLY;
		} else if (rbCourApply.isChecked()) {
			type = BeanShopCata.TYPE_COUR_APPLY;
		} else {
			type = BeanShopCata.TYPE_LINK;
		}
		map.put("type", type);
		String url = MyProperUtil.getUrl(_context, "add_shop_c");
		new DhNet(url, MyUtils.packPostData(map)).doPostInDialog(
				getResources().getString(R.string.dialog_network_apply),
				new NetTask(_context) {

					@Override
					public void doInUI(Response response, Integer transfer) {
						JSONObject jo = response.jSON();
						toast(JSONUtil.getString(jo, "message"));
						// The server message is shown whatever the outcome; on code 965 a local
						// BeanShopCata is built from the returned id and sn plus the submitted
						// values, marked as having its shop list initialised since that list
						// starts empty, and handed to MainTab02.
						if (965 == JSONUtil.getInt(jo, "code")) {
							JSONObject json = JSONUtil.getJSONObject(jo, "data");
							BeanShopCata beanC = new BeanShopCata(
									JSONUtil.getLong(json, "id"), name,
									JSONUtil.getInt(json, "sn"), type, picRemote, cont);
							beanC.setMerInited(true);
							_mainTab.add(beanC);
						}
					}
				});
	}

	/**
	 * Shared request body for add and modify; a null icon or link is put into the map as is.
	 */
	private Map<String, Object> getRqMap(String name, String pic, String cont) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("icon", pic);
		map.put("cont", cont);
		return map;
	}

	private void modifyCatagory(final BeanShopCata shopClassifyBean,
			final String name, final String pic, final String cont) {
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				// On success the local bean takes the new name and icon, and MainTab02 is told to
				// redraw its categories.
				if (NetBbg.isSuc(jo)) {
					toast(JSONUtil.getString(jo, "msg"));
					shopClassifyBean.setName(name);
					shopClassifyBean.setIcon(pic);
					_mainTab.notifyCataSet();
				}
			}

			@Override
			public String urlPath() {
				return "mall/set_shop_c";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = getRqMap(name, pic, cont);
				map.put("id", shopClassifyBean.getId());
				return map;
			}
		});
	}

	private void toast(String msg) {
		Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
	}

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			// Only the link radio affects the layout: checking it shows the link field and
			// unchecking it hides it again.
			if (isChecked) {

				switch (v.getId()) {
				case R.id.dc_rb_link:

					etLink.setVisibility(View.VISIBLE);

					break;
				}
			} else {
				switch (v.getId()) {
				case R.id.dc_rb_link:

					etLink.setVisibility(View.GONE);

					break;
				}
			}
		}
	};

}
