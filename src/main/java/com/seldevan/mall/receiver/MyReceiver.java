/*
 * Turns custom push messages into order events. onReceive keeps only message broadcasts, parses
 * the extra JSON and branches on kind. A new order raises a notification, starts the service and
 * tells the handler; a cancel only tells the handler. The handler is one static field set from
 * outside. At most one screen hears these events, and none does while the field is null.
 */
package com.seldevan.mall.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.service.ServiceNewOrder;
import com.bianbiangou.mall.R;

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
 * A new order is notified as ActChangeRing's settings say (see alert), starts ServiceNewOrder (it
 * speaks the notice) and both kinds go to the registered HandlerNewOrder, if any. Other kinds and
 * unreadable extras are ignored.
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
		// Any other action reaching this receiver ends here.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		JSONObject jo;
		try {
			// A missing extra parses as an empty object, so kind is absent and neither branch
			// runs; only text that is not JSON is logged.
			jo = new JSONObject(extra == null ? "{}" : extra);
		} catch (JSONException e) {
			Log.i(TAG, "bad extra: " + extra);
			return;
		}
		String kind = BbgJSONUtil.getString(jo, "kind");
		// id is read before the branch because both kinds pass it on.
		Long id = BbgJSONUtil.getLong(jo, "id");
		if ("new".equals(kind)) {
			alert(context);
			context.startService(new Intent(context, ServiceNewOrder.class));
			if (handlerNewOrder != null) {
				// payStatus is narrowed to short with a plain cast, so only its low 16 bits reach
				// the handler.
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
	 * 新订单通知，如 ActChangeRing 试听的那样。PreSetting 的 Ring：0 本应用铃声，1..4 系统默认
	 * 提示音（应用内没有它们的声音），5 无铃声；Vibrator：1 震动，0 不震动。
	 */
	@SuppressWarnings("deprecation")
	private static void alert(Context context) {
		SharedPreferences pre = context.getSharedPreferences("PreSetting", 0);
		int ring = pre.getInt("Ring", 0);
		// Every notice is posted with id 1 at the end, so a new order replaces the notice still
		// shown instead of stacking.
		Notification.Builder n = new Notification.Builder(context);
		n.setContentTitle("您有新的订单");
		n.setContentText("您有新的订单");
		n.setTicker("新订单");
		n.setSmallIcon(com.seldevan.common.R.drawable.ic_launcher);
		n.setAutoCancel(true);
		n.setWhen(System.currentTimeMillis());
		Notification notice = n.build();
		// Ring 0 points the sound at the app's raw resource, any other value below 5 adds
		// DEFAULT_SOUND, and 5 or more leaves the notice silent.
		if (ring == 0) {
			notice.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_ring);
		} else if (ring < 5) {
			notice.defaults |= Notification.DEFAULT_SOUND;
		}
		if (pre.getInt("Vibrator", 0) != 0) {
			// The pattern waits 0 ms, vibrates 1000 ms, pauses 1000 ms and vibrates 1000 ms again.
			notice.vibrate = new long[] { 0, 1000, 1000, 1000 };
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notice);
	}

	/**
	 * 新订单、订单取消的处理者
	 */
	public interface HandlerNewOrder {
		void handlerNewOrder(Long id, int type, short payStatus);

		void handleOrderCancel(Long orderId);
	}
}
