package com.seldevan.mall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.service.ServiceNewOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送的自定义消息：新订单、订单取消。
 * <p>
 * Payload of a custom message (JPushInterface.ACTION_MESSAGE_RECEIVED):
 * EXTRA_MESSAGE is the text (not read); EXTRA_EXTRA is a JSON object
 * <pre>
 *   {"kind":"new",    "id":&lt;order id&gt;, "type":&lt;order type&gt;, "payStatus":&lt;pay status&gt;}
 *   {"kind":"cancel", "id":&lt;order id&gt;}
 * </pre>
 * A new order starts ServiceNewOrder (it speaks the notice) and both kinds go to the registered
 * HandlerNewOrder, if any. Other kinds and unreadable extras are ignored.
 */
public final class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	/** The order screen while its views exist (FgOrder sets itself and clears with null). */
	private static HandlerNewOrder handlerNewOrder;

	public static void setHandlerNewOrder(HandlerNewOrder h) {
		handlerNewOrder = h;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		JSONObject jo;
		try {
			jo = new JSONObject(extra == null ? "{}" : extra);
		} catch (JSONException e) {
			Log.i(TAG, "bad extra: " + extra);
			return;
		}
		String kind = BbgJSONUtil.getString(jo, "kind");
		Long id = BbgJSONUtil.getLong(jo, "id");
		if ("new".equals(kind)) {
			context.startService(new Intent(context, ServiceNewOrder.class));
			if (handlerNewOrder != null) {
				handlerNewOrder.handlerNewOrder(id, BbgJSONUtil.getInt(jo, "type", 0),
						(short) BbgJSONUtil.getInt(jo, "payStatus", 0));
			}
		} else if ("cancel".equals(kind)) {
			if (handlerNewOrder != null) {
				handlerNewOrder.handleOrderCancel(id);
			}
		}
	}

	/**
	 * 新订单、订单取消的处理者
	 */
	public interface HandlerNewOrder {
		void handlerNewOrder(Long id, int type, short payStatus);

		void handleOrderCancel(Long orderId);
	}
}
