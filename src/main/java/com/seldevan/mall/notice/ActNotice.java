/*
 * Shows and edits a merchant's list of notices. initView works out the merchant id and the acting
 * user, then either reuses the list cached in the LogicNotice singleton or fetches it. showNotice
 * binds that list to the ListView, and taps open dialogs for ordering, status, editing and
 * deletion. Each change is sent as a POST through NetBbg, and the in-memory list and adapter
 * change only when NetBbg.isSuc reports success. The activity, the adapter and LogicNotice hold
 * the same list object, so edits made here are still present when the screen is reopened for the
 * same merchant.
 */
package com.seldevan.mall.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.widget.DialogSetSn;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/** 公告 */
public final class ActNotice extends BaseAct {

	@InjectView(id = R.id.asn_wtb)
	private WdTopBar _wtb;

	@InjectView(id = R.id.asn_lv)
	private ListView _lv;

	private BeanMall mMall = BeanMall.getIns();
	private LogicNotice _logic = LogicNotice.getIns();

	/**
	 * Same object as LogicNotice's cached list, and null until showNotice runs.
	 */
	private List<BeanNotice> _list;
	private AdapterNotice _adapter;

	private long _uid; // 商家可作不同操作时，记录操作人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_notice);
		initView();
	}

	private void initView() {
		// A missing "id" extra yields -1, which selects the current mall's own id with the
		// logged-in user as editor. Any id of 0 or more is used as given, together with the "uid"
		// extra, which defaults to -1.
		long mid = getIntent().getLongExtra("id", -1);
		if (mid < 0) {
			mid = mMall.getId();
            _uid = AppContext.uid;
		} else {
			_uid = getIntent().getLongExtra("uid", -1);
		}

		// isInitedNotice also stores mid in LogicNotice, and every request below reads it back
		// through getMid, so this call must come before any request. The cached list is reused
		// only when the id matches the previous call and a list was already loaded.
		if (_logic.isInitedNotice(mid))
			showNotice();
		else
			rqGetNotice();

		// The top bar's right icon opens the editor with no notice, which means add.
		_wtb.setOnClickListenerRightIv(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogNotice(null);
			}
		});
	}

	/** 显示公告 */
	@SuppressLint("InflateParams")
	private void showNotice() {
		// No copy is taken: the adapter and the later add and remove calls work on the cached list
		// itself.
		_list = _logic.getListNotice();

		_adapter = new AdapterNotice(this, _list);
		_lv.setAdapter(_adapter);
		// A long press and a plain tap both open the same options dialog; returning true consumes
		// the long press, so no click follows it.
		_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDialogOpt(position);
				return true;
			}
		});
		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDialogOpt(position);
			}
		});
	}

	/** 显示对话框：项目操作 */
	private void showDialogOpt(final int position) {
		// Each button maps to one action: neutral sets the order, negative opens the status
		// choices, and positive edits the notice at this position.
		new AlertDialog.Builder(this)
				.setNeutralButton(R.string.set_sn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setOrder(position);
							}
						})
				.setNegativeButton(R.string.set_status,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showDialogSetStatus(position);
							}
						})
				.setPositiveButton(R.string.asn_dt_set,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showDialogNotice(_list.get(position));
							}
						}).create().show();
	}

	/** 显示对话框：设置 */
	@SuppressLint("InflateParams")
	private void showDialogNotice(final BeanNotice notice) {
		// A null notice opens the dialog in add mode; otherwise its fields are prefilled from the
		// notice.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_notice,
				null);
		final EditText etCont = (EditText) view.findViewById(R.id.dn_et_cont);
		final RadioButton rbOrdinary = (RadioButton) view
				.findViewById(R.id.dn_rb_ordinary);
		final RadioButton rbUrl= (RadioButton) view.findViewById(R.id.dn_rb_url);
		final RadioButton rbTel = (RadioButton) view.findViewById(R.id.dn_rb_tel);
		final View vTel = view.findViewById(R.id.dn_v_tel);
		final EditText etTel = (EditText) view.findViewById(R.id.dn_et_tel);
		final View vUrl = view.findViewById(R.id.dn_v_url);
		final EditText etUrl = (EditText) view.findViewById(R.id.dn_et_url);

		// Each radio button shows only the input its type needs: plain text hides both fields, tel
		// shows the phone field, and URL shows the URL field.
		rbOrdinary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					vTel.setVisibility(View.GONE);
					vUrl.setVisibility(View.GONE);
				}
			}
		});
		rbTel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					vTel.setVisibility(View.VISIBLE);
					vUrl.setVisibility(View.GONE);
				}
			}
		});
		rbUrl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					vUrl.setVisibility(View.VISIBLE);
					vTel.setVisibility(View.GONE);
				}
			}
		});
		int titleId;
		// A new notice starts as plain text. An existing one restores its name and, for the tel or
		// URL types, checks that button and fills in the stored value.
		if (notice == null) {
			rbOrdinary.setChecked(true);
			titleId = R.string.asn_add;
		} else {
			etCont.setText(notice.getName());
			titleId = R.string.asn_dt_set;

			switch (notice.getType()) {
			case BeanNotice.TYPE_TEL:
				rbTel.setChecked(true);
				etTel.setText(notice.getTel());
				break;
			case BeanNotice.TYPE_URL:
				rbUrl.setChecked(true);
				etUrl.setText(notice.getUrl());
				break;
			}
		}

		// The buttons get null listeners here and real ones after show(). getButton returns them
		// only once the dialog is shown, and the builder's own listeners would dismiss the dialog
		// even when the input fails validation.
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(titleId).setView(view)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, null).create();
		dialog.show();

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A validation failure shows a toast and returns without dismissing, so
						// the user can correct the input. The name is trimmed, so a name of only
						// spaces counts as empty.
						String name = etCont.getText().toString().trim();
						if (name.equals("")) {
							toast(R.string.asn_cont_null);
							return;
						}
						int type;
						// params stays null for plain text; for tel it is the raw phone field, and
						// for URL the raw URL field.
						String params = null;
						if (rbOrdinary.isChecked())
							type = BeanNotice.TYPE_TEXT;
						else if (rbTel.isChecked()) {
							params = etTel.getText().toString();
							type = BeanNotice.TYPE_TEL;
							if (!MyUtils.isPhonenum(params)) {
								toast(R.string.t_tel_illegal);
								return;
							}
						} else {
							type = BeanNotice.TYPE_URL;
							params = etUrl.getText().toString();
							if (!params.startsWith("http")) {
								toast(R.string.url_error);
								return;
							}
						}

						// Add or edit is chosen by whether a notice was passed in; the dialog
						// closes once the request is issued, whatever its result.
						if (notice == null)
							rqAddNotice(name, type, params);
						else
							rqSetNotice(notice, name, type, params);

						dialog.dismiss();
					}
				});
	}

	/** 显示对话框：设置状态 */
	private void showDialogSetStatus(final int position) {
		// The checked item is 0 when the notice is shown and 1 when it is hidden. The indexes in
		// the switch must match the order of R.array.status_notice: 0 show, 1 hide, 2 delete.
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(
						R.array.status_notice,
						_list.get(position).isNormal() ? 0 : 1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0: // 显示
									rqSetStatusNotice(_list.get(position), true);
									break;
								case 1: // 隐藏
									rqSetStatusNotice(_list.get(position), false);
									break;
								case 2: // 删除
									showDialogDel(position);
									break;
								}
								// The chooser closes after any choice; delete goes on in its own
								// confirm dialog.
								dialog.dismiss();
							}
						}).create().show();
	}

	/** 显示对话框：删除提示 */
	private void showDialogDel(final int position) {
		// The negative button hides the notice instead of deleting it; only the positive button
		// deletes.
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_alert)
				.setMessage(R.string.asn_dm_del)
				.setNegativeButton(R.string.sd_status_suspend,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								rqSetStatusNotice(_list.get(position), false);
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								rqDel(position);
							}
						}).create().show();
	}

	/** 设置顺序 */
	private void setOrder(final int position) {
		// fk is the merchant id recorded by isInitedNotice, and editor is the logged-in user
		// rather than _uid.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("stype", AppContext.RQ_TYPE);
		map.put("fk", _logic.getMid());
		map.put("editor", AppContext.uid);
		new DialogSetSn<BeanNotice>(this, position, _lv, _list, R.string.set_sn,
				map, "mer/set_sn_notice");
	}

	/** 请求：获取公告 */
	private void rqGetNotice() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				// On success each element of "data" becomes a BeanNotice, the list is cached in
				// LogicNotice, and showNotice binds it. On failure nothing is cached or shown.
				if (NetBbg.isSuc(jo)) {
					JSONArray array = BbgJSONUtil.getJSONArray(jo, "data");
					List<BeanNotice> listNotice = new ArrayList<BeanNotice>(array.length());
					for (int i = 0; i < array.length(); i++) {
						listNotice.add(new BeanNotice(BbgJSONUtil.getJSONObjectAt(array, i)));
					}
					_logic.setListNotice(listNotice);
					showNotice();
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				// The query is built by hand: for merchant id 42 this gives
				// "mer/get_notice_list?stype=" followed by RQ_TYPE, then "&sid=42".
				return new StringBuilder("mer/get_notice_list").append("?stype=")
						.append(AppContext.RQ_TYPE).append("&sid=")
						.append(_logic.getMid());
			}
		});
	}

	/** 请求：添加公告 */
	private void rqAddNotice(final String name, final int type, final String params) {
		// Nothing is added locally until the server reports success, so a failed request leaves
		// the list as it was.
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					// The new notice's id is the response's "data", and the notice is appended at
					// the end. The toast text is the server's "msg".
					_list.add(new BeanNotice(BbgJSONUtil.getLong(jo, "data"), name, type, params));
					_adapter.notifyDataSetChanged();

					Toast.makeText(ActNotice.this, JSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public String urlPath() {
				return "mer/add_notice";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fk", _logic.getMid());
				map.put("stype", AppContext.RQ_TYPE);
				map.put("name", name);
				map.put("type", type);
				map.put("params", params);
				// editor here is the logged-in user, whereas the edit, status and delete requests
				// send _uid.
				map.put("editor", AppContext.uid);
				return map;
			}

		});
	}

	/** 请求：设置公告 */
	private void rqSetNotice(final BeanNotice notice, final String name,
			final int type, final String params) {
		// 内容、类型和参数都未变化时不请求
		String paramsOld = type == BeanNotice.TYPE_TEL ? notice.getTel()
				: notice.getUrl();
		// For tel the old value is the stored tel; otherwise it is the stored URL. The TYPE_TEXT
		// test comes before params.equals because params is null for plain text. Example: a URL
		// notice with the same name and URL sends nothing, while changing only the URL sends the
		// request.
		if (notice.getName().equals(name) && notice.getType() == type
				&& (type == BeanNotice.TYPE_TEXT || params.equals(paramsOld)))
			return;

		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					// The bean is changed in place; because the list holds this same object,
					// notifying the adapter redraws its row.
					notice.set(name, type, params);
					_adapter.notifyDataSetChanged();

					toast(R.string.t_set_suc);
				}
			}

			@Override
			public String urlPath() {
				return "mer/set_notice";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", notice.getId());
				map.put("fk", _logic.getMid());
				map.put("stype", AppContext.RQ_TYPE);
				map.put("name", name);
				map.put("type", type);
				map.put("params", params);
				map.put("editor", _uid);
				return map;
			}

		});
	}

	/** 请求：设置状态 */
	private void rqSetStatusNotice(final BeanNotice notice, final boolean normal) {
		// Choosing the state the notice already has sends no request.
		if (notice.isNormal() == normal)
			return;

		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
                    notice.setNormal(normal);
                    _adapter.notifyDataSetChanged();

                    toast(R.string.t_set_suc);
				}
			}

			@Override
			public String urlPath() {
				return "mer/set_status_notice";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", notice.getId());
				map.put("stype", AppContext.RQ_TYPE);
				map.put("normal", normal);
				map.put("editor", _uid);
				return map;
			}

		});
	}

	/** 请求：删除 */
	private void rqDel(final int position) {
		// position was captured when the options dialog opened. It picks both the id that is sent
		// and the item removed on success.
		NetBbg.postBbgUi(new NetBbg.PostBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					_list.remove(position);
					_adapter.notifyDataSetChanged();
					toast(R.string.t_del_suc);
				}
			}

			@Override
			public String urlPath() {
				return "mer/del_notice";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				// The request type goes under the key "rqType" in this request.
				map.put("id", _list.get(position).getId());
				map.put("rqType", AppContext.RQ_TYPE);
				map.put("fk", _logic.getMid());
				map.put("editor", _uid);
				return map;
			}

		});
	}

	/**
	 * Shows a short toast from a string resource. Each fixed message here uses it, while the add
	 * result shows the server's own "msg" text.
	 */
	@Override
	protected void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

}
