/*
 * Shows a mall's external links, lets the user create missing ones and copy any of them to the
 * clipboard, and builds an HTML anchor whose title the user can edit. On start, a GET to
 * business/get_link fills each link view whose type comes back and hides its create button. A
 * create button posts to business/create_link and shows the returned id the same way. The anchor
 * is held in two builders: linkBluePre has the opening tag, and linkBlueAll has that prefix, the
 * title and the closing tag, with linkBlueIndexBegin marking where the title starts, so the prefix
 * and the index must change together.
 */
package com.seldevan.mall.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.constants.ILinkType;
import com.bianbiangou.mall.R;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外链 界面
 */
public final class ActMallLink extends BaseAct {

	/** 店铺链接 */
	@InjectView(id = R.id.aml_tv_mall, click = "onClickCallBack")
	private TextView tvLink;

	/** 订单链接 */
	@InjectView(id = R.id.aml_tv_order, click = "onClickCallBack")
	private TextView tvOrderLink;

	/** 凭单链接 */
	@InjectView(id = R.id.aml_tv_post, click = "onClickCallBack")
	private TextView tvPostLink;

	/** 信息链接，可编辑标题后获得不同信息的链接 */
	@InjectView(id = R.id.mw_link_blue, click = "onClickCallBack")
	private TextView tvLinkBlue;

	/** 默认的链接标题 */
	private String blueLinkTitieDef;

	@InjectView(id = R.id.aml_bt_mall, click = "onClickCallBack")
	private TextView btMallCreate;
	@InjectView(id = R.id.aml_bt_order, click = "onClickCallBack")
	private TextView btOrderCreate;
	@InjectView(id = R.id.aml_bt_post, click = "onClickCallBack")
	private TextView btPostCreate;

	/** 信息链接 标题编辑 */
	@InjectView(id = R.id.mw_et_link_blue)
	private TextView etLinkBlueTitle;
	/** 标题索引，即富文本前缀的长度 */
	private int linkBlueIndexBegin;
	/** 富文本前缀，更改标题后在其后加上链接标题和结尾标签 */
	private StringBuilder linkBluePre = new StringBuilder();
	/** 包括标题在内的富文本 */
	private StringBuilder linkBlueAll = new StringBuilder();

	/**
	 * The instruction button opens ActInstruction; the go button below hands a fixed web address
	 * to ACTION_VIEW.
	 */
	@InjectView(id = R.id.activity_wechat_instruction, click = "onClickCallBack")
	private TextView btInstruction;
	@InjectView(id = R.id.activity_wechat_go, click = "onClickCallBack")
	private TextView btGo;

	public BeanMall mMall = BeanMall.getIns();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mall_link);
		initView();
		initData();
	}

	private void initView() {

		// Default anchor title is the resource string minus its first two characters, so that
		// resource must hold at least two characters or substring throws.
		blueLinkTitieDef = getResources().getString(R.string.mw_link_blue_def).substring(2);

		// A long press and a tap on each link view open the same copy dialog; returning true
		// consumes the long press so no tap click follows it.
		tvLink.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showLinkDialog(R.string.mw_d_msg_link, tvLink.getText());
				return true;
			}

		});
		tvOrderLink.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showLinkDialog(R.string.mw_d_msg_link, tvOrderLink.getText());
				return true;
			}

		});
		tvPostLink.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showLinkDialog(R.string.mw_d_msg_link, tvPostLink.getText());
				return true;
			}

		});
		// Passes the live builder, not a snapshot, so the copy made on confirm holds the title as
		// edited up to that moment.
		tvLinkBlue.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showLinkDialog(R.string.mw_d_msg_link_blue, linkBlueAll);
				return true;
			}

		});
		etLinkBlueTitle.addTextChangedListener(new MyTextWatcher());
	}

	private void initData() {
		// Each element of data carries a link id and a type; the type defaults to 0 when absent
		// and is narrowed to a byte before showLink compares it.
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject sonjo = BbgJSONUtil.getJSONObjectAt(ja, i);
						showLink(BbgJSONUtil.getLong(sonjo, "id"), (byte) BbgJSONUtil.getInt(sonjo, "type", 0));
					}
					// This must run after the loop, because the href is read from tvLink, which
					// the loop fills for type 80. If no type-80 entry came back, the href holds
					// whatever tvLink showed before, until the mall link is created.
					linkBluePre.append("<a href=\"").append(tvLink.getText()).append("\">");
					linkBlueAll.append(linkBluePre);
					linkBlueAll.append(blueLinkTitieDef).append("</a>");
					tvLinkBlue.setText(linkBlueAll);
					// Example: a 40-character prefix sets the index to 40, and every title edit
					// later cuts linkBlueAll from 40 to its end.
					linkBlueIndexBegin = linkBluePre.length();
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("business/get_link").append("?id=").append(mMall.getId());
			}
		});
	}

	/**
	 * Bound through the click attributes of the injected views; ids not listed fall to default and
	 * do nothing.
	 */
	public void onClickCallBack(View v) {
		switch (v.getId()) {

		case R.id.aml_bt_mall:
			rqCreateLink(ILinkType.LINK_MALL);
			break;
		case R.id.aml_tv_mall:
			showLinkDialog(R.string.mw_d_msg_link, tvLink.getText());
			break;
		case R.id.aml_bt_order:
			rqCreateLink(ILinkType.LINK_MALL_ORDER);
			break;
		case R.id.aml_tv_order:
			showLinkDialog(R.string.mw_d_msg_link, tvOrderLink.getText());
			break;
		case R.id.aml_bt_post:
			rqCreateLink(ILinkType.LINK_MALL_POST);
			break;
		case R.id.aml_tv_post:
			showLinkDialog(R.string.mw_d_msg_link, tvPostLink.getText());
			break;

		case R.id.mw_link_blue:
			showLinkDialog(R.string.mw_d_msg_link_blue, linkBlueAll);
			break;

		case R.id.activity_wechat_go:
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://mp.weixin.qq.com/")));
			break;

		case R.id.activity_wechat_instruction:
			Intent intent = new Intent(this, ActInstruction.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Link is domain, fixed path, id as the query and fragment #1, e.g. id 25 ends in
	 * index.html?25#1; it goes to the view for its type and hides that type's create button, and
	 * any other type is ignored.
	 */
	private void showLink(Long id, byte type) {
		StringBuilder sbLink = new StringBuilder(AppContext.config.getDomainName())
				.append("/bbg/wechat/index.html?").append(id).append("#1");
		if (type == ILinkType.LINK_MALL) {
			tvLink.setText(sbLink);
			btMallCreate.setVisibility(View.GONE);
		} else if (type == ILinkType.LINK_MALL_ORDER) {
			tvOrderLink.setText(sbLink);
			btOrderCreate.setVisibility(View.GONE);
		} else if (type == ILinkType.LINK_MALL_POST) {
			tvPostLink.setText(sbLink);
			btPostCreate.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the mall id as a and the link type as c; on success data is the new link id.
	 */
	private void rqCreateLink(final byte type) {
		NetBbg.postBbgUi(new NetBbg.PostBbg() {

			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					Long id = BbgJSONUtil.getLong(jo, "data");
					showLink(id, type);
					if (type == ILinkType.LINK_MALL) {
						// The info link's href is the mall link, which exists only now.
						linkBluePre.setLength(0);
						linkBluePre.append("<a href=\"").append(tvLink.getText()).append("\">");
						// Replaces only characters 0 to linkBlueIndexBegin, so a title already
						// typed is kept; the index then moves to the new prefix length for the
						// watcher.
						linkBlueAll.replace(0, linkBlueIndexBegin, linkBluePre.toString());
						linkBlueIndexBegin = linkBluePre.length();
						tvLinkBlue.setText(linkBlueAll);
					}
				}
			}

			@Override
			public String urlPath() {
				return "business/create_link";
			}

			@Override
			public Map<String, Object> request() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("a", mMall.getId());
				map.put("c", type);
				return map;
			}
		});
	}

	/**
	 * Only the positive button copies; cancel just closes the dialog.
	 */
	private void showLinkDialog(int msg, final CharSequence copyContent) {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_alert).setMessage(msg)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.seldevan.common.R.string.copy_link, new DialogInterface.OnClickListener() {

					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cbm.setText(copyContent);
					}
				}).create().show();
	}

	private class MyTextWatcher implements TextWatcher {
		private String linkTitle;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			linkTitle = s.toString().trim();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: prefix 40 characters, title "Sale": the delete leaves the 40-character
			// prefix, then "Sale" and "</a>" bring the length to 48.
			linkBlueAll.delete(linkBlueIndexBegin, linkBlueAll.length());
			if (!MyUtils.isEmpty(linkTitle)) {
				linkBlueAll.append(linkTitle);
			} else {
				linkBlueAll.append(blueLinkTitieDef);
			}
			linkBlueAll.append("</a>");
			tvLinkBlue.setText(linkBlueAll);
		}
	};

}
