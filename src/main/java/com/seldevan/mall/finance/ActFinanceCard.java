/*
 * Lists the withdrawal accounts of one account and returns the one tapped. onCreate reads parseId,
 * binds an ArrayAdapter to listItem and starts a single request. The reply fills listCard and
 * listItem in step, skipping refused cards, and shows the empty text when nothing is left. A tap
 * reads both lists at the same position to build the result.
 */
package com.seldevan.mall.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择提现的收款账号。ActFinance 以 extra "parseId" 启动；点选一个账号后以 RESULT_OK 返回
 * "cardId"（long）与 "card"（按钮上显示的文字）。
 * Cards come from GET org/get_card_list?account=parseId, reply data =
 * [{id, no, type, company, status, name, idNo}]; invalid ones (CARD_STATUS_REFUSE) are not offered.
 */
public final class ActFinanceCard extends BaseAct {

	@InjectView(id = R.id.afc_lv)
	private ListView lv;
	@InjectView(id = R.id.afc_tv_empty)
	private TextView tvEmpty;

	private long parseId;
	/**
	 * listCard and listItem are parallel: entry i of each belongs to the same card, which the
	 * click handler relies on.
	 */
	private final List<BeanCard> listCard = new ArrayList<BeanCard>();
	private final List<String> listItem = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_finance_card);
		// Without the extra, parseId is 0 and the request asks for account=0.
		parseId = getIntent().getLongExtra("parseId", 0);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItem);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("cardId", listCard.get(position).getId());
				data.putExtra("card", listItem.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		getCardList();
	}

	private void getCardList() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONArray array = BbgJSONUtil.getJSONArray(jo, "data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject joCard = BbgJSONUtil.getJSONObjectAt(array, i);
						BeanCard card = new BeanCard(BbgJSONUtil.getLong(joCard, "id", 0L),
								BbgJSONUtil.getString(joCard, "no"),
								BbgJSONUtil.getInt(joCard, "type", 0),
								BbgJSONUtil.getString(joCard, "name"),
								BbgJSONUtil.getString(joCard, "idNo"),
								BbgJSONUtil.getString(joCard, "company"),
								BbgJSONUtil.getInt(joCard, "status", 0));
						// Refused cards are left out of both lists, so positions still line up.
						if (card.getStatus() != CardStatus.CARD_STATUS_REFUSE) {
							listCard.add(card);
							listItem.add(card.getCardItem(getResources()));
						}
					}
					adapter.notifyDataSetChanged();
				}
				// Runs on failure too; a failed request adds nothing, so the empty text shows.
				tvEmpty.setVisibility(listCard.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public StringBuilder urlPathAndData() {
				// For parseId 7 the path is org/get_card_list?account=7.
				return new StringBuilder("org/get_card_list").append("?account=").append(parseId);
			}
		});
	}
}
