/*
 * Lets the user pick vibration on or off and one of six ring choices, stored as ints under
 * "Vibrator" and "Ring" in the "PreSetting" preferences. onCreate reads both values and shows the
 * matching checkmarks through the two-argument overloads, which play no preview. A tap goes
 * through onClickCallBack to the one-argument overloads, which move the checkmark and preview the
 * choice (a short vibration or a test notification), and then to WriteVibrator or WriteRing, which
 * commit it. mHandler resumes or stops JPush delivery on messages 1001 and 1002, and onResume and
 * onPause report the lifecycle to JPush.
 */
package com.seldevan.mall.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.mall.app.BeanMall;
import com.bianbiangou.mall.R;

import net.duohuo.dhroid.ioc.annotation.InjectView;

@SuppressWarnings("deprecation")
public final class ActChangeRing extends BaseAct {

	@InjectView(id = R.id.ac_wtb)
	private WdTopBar wtb;
	@InjectView(click = "onClickCallBack", id = R.id.id_rela_no_vibrator)
	private RelativeLayout RelaNoVibrator;
	@InjectView(click = "onClickCallBack", id = R.id.id_rela_is_vibrator)
	private RelativeLayout RelaIsVibrator;
	@InjectView(click = "onClickCallBack", id = R.id.id_rela_ring_defult)
	private RelativeLayout RelaRingDefult;
	@InjectView(click = "onClickCallBack", id = R.id.id_rela_ring_nature)
	private RelativeLayout RelaRingNature;
	@InjectView(click = "onClickCallBack", id = R.id.id_rela_ring_apple)
	private RelativeLayout RelaRingApple;
	@InjectView(click = "onClickCallBack", id = R.id.id_rela_ring_message)
	private RelativeLayout RelaRingMessage;
	@InjectView(click = "onClickCallBack", id = R.id.id_rela_ring_bbg)
	private RelativeLayout RelaRingBbg;
	@InjectView(click = "onClickCallBack", id = R.id.id_rela_no_ring)
	private RelativeLayout RelaNoRing;
	
	@InjectView(id = R.id.ac_rg_notice)
	private RadioGroup rgNotice;
	
	@InjectView(id = R.id.id_image_no_vibrator)
	private ImageView ImageNoVibrator;
	@InjectView(id = R.id.id_image_is_vibrator)
	private ImageView ImageIsVibrator;
	@InjectView(id = R.id.id_image_ring_defult)
	private ImageView ImageRingDefult;
	@InjectView(id = R.id.id_image_ring_nature)
	private ImageView ImageRingNature;
	@InjectView(id = R.id.id_image_ring_apple)
	private ImageView ImageRingApple;
	@InjectView(id = R.id.id_image_ring_message)
	private ImageView ImageRingMessage;
	@InjectView(id = R.id.id_image_ring_bbg)
	private ImageView ImageRingBbg;
	@InjectView(id = R.id.id_image_no_ring)
	private ImageView ImageNoRing;
	
	
	private Vibrator vibrator;
	private SharedPreferences PreSetting;
	/**
	 * Read once in onCreate and not updated by taps, so after a tap the preferences hold the
	 * current choice, not these fields.
	 */
	private int VibratorSetting;
	private int RingSetting;
	private final int MSG_SET_ALIAS = 1001;
	private final int MSG_CANCEL_ALIAS = 1002;
	private BeanMall mMall = BeanMall.getIns();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// 恢复接收推送
				JPushInterface.resumePush(getApplicationContext());
				break;
			case MSG_CANCEL_ALIAS:
				// 关闭接收推送
				log("不接受推送");
				JPushInterface.stopPush(getApplicationContext());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_changering);
		// initview has to come first, since readSetting reads through PreSetting, which initview
		// sets.
		initview();
		// 获取铃声和震动设置
		readSetting();
		// The trailing 0 selects the two-argument overloads, so opening the screen marks the saved
		// choices without vibrating or posting a notification.
		ShowVibratorSelect(this.VibratorSetting,0);
		ShowRingSelect(this.RingSetting,0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	// 初始化
	private void initview() {
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Mode 0 is Context.MODE_PRIVATE.
		PreSetting = this.getSharedPreferences("PreSetting", 0);

	}

	// 各种点击事件的处理
	public void onClickCallBack(View v) {
		// Each row stores a fixed code: vibration 1 for on and 0 for off, ring 0 to 5 in the order
		// defult, nature, apple, message, bbg, no ring.
		switch (v.getId()) {
		case R.id.id_rela_is_vibrator:
			ShowVibratorSelect(1);
			WriteVibrator(1);
			break;
		case R.id.id_rela_no_vibrator:
			ShowVibratorSelect(0);
			WriteVibrator(0);
			break;

		case R.id.id_rela_ring_defult:
			ShowRingSelect(0);
			WriteRing(0);
			break;
		case R.id.id_rela_ring_nature:
			ShowRingSelect(1);
			WriteRing(1);
			break;
		case R.id.id_rela_ring_apple:
			ShowRingSelect(2);
			WriteRing(2);
			break;
		case R.id.id_rela_ring_message:
			ShowRingSelect(3);
			WriteRing(3);
			break;
		case R.id.id_rela_ring_bbg:
			ShowRingSelect(4);
			WriteRing(4);
			break;
		case R.id.id_rela_no_ring:
			ShowRingSelect(5);
			WriteRing(5);
			break;
		default:
			break;
		}
	}

	/**
	 * Any nonzero value counts as vibration on; only 0 shows the off mark.
	 */
	private void ShowVibratorSelect(int VibratorSet, int o) {
		ImageNoVibrator.setVisibility(View.GONE);
		ImageIsVibrator.setVisibility(View.GONE);
		if (VibratorSet == 0) {
			ImageNoVibrator.setVisibility(View.VISIBLE);
		} else {
			ImageIsVibrator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides all six marks, then shows the one for codes 0 to 5; any other code, such as 6, leaves
	 * none visible.
	 */
	private void ShowRingSelect(int RingSet, int o) {

		ImageRingDefult.setVisibility(View.GONE);
		ImageRingNature.setVisibility(View.GONE);
		ImageRingApple.setVisibility(View.GONE);
		ImageRingMessage.setVisibility(View.GONE);
		ImageRingBbg.setVisibility(View.GONE);
		ImageNoRing.setVisibility(View.GONE);
		if (RingSet == 0) {
			ImageRingDefult.setVisibility(View.VISIBLE);
		} else if (RingSet == 1) {
			ImageRingNature.setVisibility(View.VISIBLE);
		} else if (RingSet == 2) {
			ImageRingApple.setVisibility(View.VISIBLE);
		} else if (RingSet == 3) {
			ImageRingMessage.setVisibility(View.VISIBLE);
		} else if (RingSet == 4) {
			ImageRingBbg.setVisibility(View.VISIBLE);
		} else if (RingSet == 5) {
			ImageNoRing.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With nothing stored, both default to 0, so a first visit shows vibration off and the default
	 * ring.
	 */
	private void readSetting() {
		// 获取震动设置
		VibratorSetting = PreSetting.getInt("Vibrator", 0);
		// 获取铃声设置
		RingSetting = PreSetting.getInt("Ring", 0);
	}

	private void WriteVibrator(int i) {
		SharedPreferences.Editor editor = PreSetting.edit();
		// 存入震动设置
		editor.putInt("Vibrator", i);
		// commit writes synchronously, so the value is stored before the click handler returns.
		editor.commit();
	}

	private void WriteRing(int i) {
		SharedPreferences.Editor editor = PreSetting.edit();
		// 存入铃声设置
		editor.putInt("Ring", i);
		editor.commit();
	}

	// 改变选定的铃声项目并发出试听通知
	private void ShowRingSelect(int RingSet) {
		// 5 (no ring) previews no sound; the app has none of its own for 1 to 4, so they preview
		// the system's default, as MyReceiver plays them.
		Uri uri = RingSet < 5 ? Settings.System.DEFAULT_NOTIFICATION_URI : null;
		ImageRingDefult.setVisibility(View.GONE);
		ImageRingNature.setVisibility(View.GONE);
		ImageRingApple.setVisibility(View.GONE);
		ImageRingMessage.setVisibility(View.GONE);
		ImageRingBbg.setVisibility(View.GONE);
		ImageNoRing.setVisibility(View.GONE);
		if (RingSet == 0) {
			ImageRingDefult.setVisibility(View.VISIBLE);
			 uri=Uri.parse("android.resource://" + getPackageName() + "/" +R.raw.notification_ring );
		} else if (RingSet == 5) {
			ImageNoRing.setVisibility(View.VISIBLE);
		}
		// The two-argument overload redraws every mark, so codes 1 to 4, which the lines above
		// leave hidden, get their checkmark here.
		ShowRingSelect(RingSet, 0);
		// Any exception from posting the preview is caught and dropped, so the click handler still
		// goes on to store the choice.
		try
		{	
			notifyTest(uri);
		}
		catch (Exception e)
		{
			e.getMessage();
		}
	}

	/**
	 * Posts a sample order notification that plays uri, or no sound when uri is null, with
	 * vibration and a blinking green light.
	 */
	private void notifyTest(Uri uri) {
		NotificationManager notifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE); 
		
	android.app.Notification.Builder n  = new android.app.Notification.Builder(this); 
	n.setContentInfo("新订单"); 
	n.setContentText("您有新的边边购订单"); 
	n.setContentTitle("您有新的边边购订单"); 
	n.setSmallIcon(com.seldevan.common.R.drawable.ic_launcher);
	n.setTicker("新消息"); 
	n.setAutoCancel(true); 
	n.setWhen(System.currentTimeMillis());
	
	Notification notification = n.build();
	// Timings in milliseconds, beginning with an off delay: start at once, vibrate 1000, pause
	// 1000, vibrate 1000.
	long[] vibrate = {0,1000,1000,1000}; 
	notification.vibrate = vibrate;
	//指定灯光颜色
	notification.ledARGB = Color.GREEN;	//颜色
	// Gives a green blink of one second on, one second off.
	notification.ledOnMS = 1000;			//亮
	notification.ledOffMS = 1000;		//灭
	//指定灯光闪烁样式
	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	
	notification.sound=uri;

	// Assigning rather than OR-ing leaves DEFAULT_SOUND and DEFAULT_LIGHTS out, so the sound and
	// led fields set above are what the system uses; the OR on flags keeps the auto-cancel bit the
	// builder set.
	notification.defaults = Notification.DEFAULT_VIBRATE;

	// A fixed id of 1 makes each preview replace the previous one instead of stacking.
	notifyManager.notify(1, notification);
	}

	// 改变选定的震动设置，选中震动时试震一次
	private void ShowVibratorSelect(int VibratorSet) {
		ImageNoVibrator.setVisibility(View.GONE);
		ImageIsVibrator.setVisibility(View.GONE);
		if (VibratorSet == 0) {
			ImageNoVibrator.setVisibility(View.VISIBLE);
		} else {
			ImageIsVibrator.setVisibility(View.VISIBLE);
			long[] pattern = { 0, 600, 300, 600, 300, 600 }; // OFF/ON/OFF/ON...
			// The pattern is an initial 0 ms delay, then three 600 ms pulses with 300 ms gaps;
			// repeat index -1 plays it once.
			vibrator.vibrate(pattern, -1);
		}
	}

}
