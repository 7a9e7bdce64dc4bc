/*
 * Lists a shop's payment QR codes, lets the user create a chosen number of new ones and shows a
 * copyable link for each. The shop is passed in through the static setShop before the screen
 * starts, and init uses it at once. init first fetches the payment qrid from the mall, then either
 * loads the codes from the server or reuses the list cached on the shop. showQrcodes binds that
 * list to the list view, and created codes are appended to the same list before the adapter is
 * refreshed.
 */
package com.seldevan.mall.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevan.common.activity.BaseActLv;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.utils.QrcodeGenUtil;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * create qrcode pay activity.
 */
public final class ActQrcodePay extends BaseActLv {
	/**
	 * Static holder for the shop to show; setShop must be called before init reads it.
	 */
	private static ShopBean _shop;

	static void setShop(ShopBean shop) {
		_shop = shop;
	}

	private class ViewHolder {
		TextView tvSn;
		TextView tvDownload;
	}

	/**
	 * Payment qrid from the mall; it is sent when adding codes and stored in each new code.
	 */
	private long _qridPay;
	/**
	 * Stays null until showQrcodes runs, and the add dialog checks it before posting.
	 */
	private List<QrcodePayDO> _qrcodes;
	private LayoutInflater _inf;
	private AdapterQrcode _adapterQrcode;
	private BeanMall _mall = BeanMall.getIns();

	@Override
	protected void init() {
		_inf = LayoutInflater.from(this);
		getWtb().setText(_shop.getName());
		getWtb().setTextRight(R.string.qrcode_money_add,
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialogAddQrCode();
					}
				});
		// The qrid is fetched first (new codes need it), then the list. A null list means the codes
		// were never loaded; otherwise the cached list is reused.
		_mall.getQridPay(new CallbackBbg() {

			@Override
			public void suc(Object rs) {
				_qridPay = (Long) rs;
				if (_shop.getQrcodesPay() == null) {
					rqGetPayCodes();
				} else {
					showQrcodes();
				}
			}

		});
	}

	private void showDialogAddQrCode() {
		final EditText etNum = new EditText(this);
		etNum.setInputType(InputType.TYPE_CLASS_NUMBER);
		etNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		new AlertDialog.Builder(this)
				.setTitle(R.string.qrcode_money_dt_num)
				.setView(etNum)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CharSequence sNum = etNum.getText();
								// Empty input is rejected; the number input type limits entry to
								// digits and the length filter keeps it within an int. Codes are
								// added only once the list (and with it the qrid) has loaded.
								if (sNum.length() < 1) {
									toast(R.string.qrcode_money_t_num_null);
								} else if (_qrcodes == null) {
									toast(R.string.loading);
								} else {
									rqAddPayCode(Integer.parseInt(sNum
											.toString()));
								}
							}

						}).create().show();
	}

	private void rqGetPayCodes() {
		// Requests the codes for this shop id; on failure nothing is bound and _qrcodes stays
		// null, so the add dialog keeps refusing new codes.
		StringBuilder sb = new StringBuilder("qrcode/getQrcodesPay");
		sb.append("?sid=").append(_shop.getId());
		NetBbg.getBbgUi(sb, false, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONArray ja = BbgJSONUtil.getJSONArray((JSONObject) msg.obj, "data");
					int len = ja.length();
					List<QrcodePayDO> list = new ArrayList<>(len);
					for (int i = 0; i < len; i++) {
						addToList(list,
								new QrcodePayDO(BbgJSONUtil.getJSONObjectAt(ja,
										i)));
					}
					_shop.setQrcodesPay(list);
					showQrcodes();
				}
			}

			// Inserts keeping the list ordered by sn
			void addToList(List<QrcodePayDO> list, QrcodePayDO cur) {
				// Example: with sns [1, 3, 4], a code with sn 2 goes in at index 1; an equal sn
				// goes after the existing ones, because only a strictly greater sn stops the scan.
				byte sn = cur.getSn();
				int len = list.size();
				for (int i = 0; i < len; ++i) {
					if (list.get(i).getSn() > sn) {
						list.add(i, cur);
						return;
					}
				}
				list.add(cur);
			}
		});
	}

	private void showQrcodes() {
		_qrcodes = _shop.getQrcodesPay();
		_adapterQrcode = new AdapterQrcode();
		lv.setAdapter(_adapterQrcode);
	}

	private void rqAddPayCode(int num) {
		Map<String, Object> map = new HashMap<>();
		map.put("qrid", _qridPay);
		map.put("fk", _shop.getId());
		map.put("uid", BeanMall.getIns().getUid());
		map.put("num", num);
		NetBbg.postBbgUi("qrcode/addPayCode", map, false, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONArray ids = BbgJSONUtil.getJSONArray((JSONObject) msg.obj, "data");
					// New sns continue from the list size: with 3 codes, the new ones get 4, 5 and
					// so on. ids.getLong is evaluated before ++snBegin, so an id that fails to
					// parse is skipped without using up a number.
					byte snBegin = (byte) _qrcodes.size();
					long editor = BeanMall.getIns().getUid();
					int len = ids.length();
					for (int i = 0; i < len; i++) {
						try {
							_qrcodes.add(new QrcodePayDO(ids.getLong(i),
									_qridPay, ++snBegin, editor));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					_adapterQrcode.notifyDataSetChanged();
				}
			}
		});
	}

	private void showDialogDownload(QrcodePayDO qrcodeDO) {
		// Left-pad the qrid with zeros to 7 digits
		StringBuilder sbQrcode = new StringBuilder().append(qrcodeDO.getQrid());
		// Example: qrid 1234 becomes 0001234; a qrid with 7 or more digits is left as it is.
		for (int i = sbQrcode.length(); i < 7; ++i) {
			sbQrcode.insert(0, 0);
		}
		final StringBuilder sbLink = new StringBuilder(QrcodeGenUtil.getIns()
				.getLinkBindInWx('a', sbQrcode.toString()));
		// The fixed text 10 and the code id are appended to the link from QrcodeGenUtil before it
		// is shown for copying.
		sbLink.append("10").append(qrcodeDO.getId());
		MyUtils.showDialogCopyLink(this, R.string.qrcode_dm_download, sbLink);
	}

	private class AdapterQrcode extends BaseAdapter {

		@Override
		public int getCount() {
			return _qrcodes.size();
		}

		@Override
		public QrcodePayDO getItem(int position) {
			return _qrcodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since rows have no separate stable id.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused through the ViewHolder kept in the tag; the click
			// listener is set again on every call so a reused row opens the code now at its
			// position.
			if (v == null) {
				v = _inf.inflate(R.layout.shop_item_qrcode_pay, null);
				holder = new ViewHolder();
				holder.tvSn = (TextView) v.findViewById(R.id.siqp_tv_sn);
				holder.tvDownload = (TextView) v.findViewById(R.id.siqp_tv_opt);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			final QrcodePayDO qrcodeDO = _qrcodes.get(position);
			holder.tvSn.setText(Byte.toString(qrcodeDO.getSn()));
			holder.tvDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialogDownload(qrcodeDO);
				}
			});
			return v;
		}

	}

}
