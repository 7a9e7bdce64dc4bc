/*
 * Speaks an English new-order alert through TextToSpeech. onCreate starts the engine, and its init
 * callback sets English and speaks once the engine reports success. onBind speaks the phrase again
 * and returns no binder, and onDestroy shuts the engine down.
 */
package com.seldevan.mall.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class ServiceNewOrder extends Service {
	private String tag = "ServiceNewOrder";
	private TextToSpeech tts;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(tag, "onBind");
		
		// QUEUE_ADD appends this after any speech already queued.
		tts.speak("you have a new order", TextToSpeech.QUEUE_ADD, null);
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(tag, "onCreate");
		
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				Log.i(tag, "TextToSpeech--onInit");
				if (status == TextToSpeech.SUCCESS) {
					Log.i(tag, "TextToSpeech--status == TextToSpeech.SUCCESS");
					int result = tts.setLanguage(Locale.ENGLISH);
					// An unsupported language is only logged; the phrase is still queued
					// afterwards.
					if (result != TextToSpeech.LANG_AVAILABLE && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
						Log.i(tag, "TTS暂时不支持这种语言的朗读");
					}
					tts.speak("you have a new order", TextToSpeech.QUEUE_ADD, null);
				}
			}
		});
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(tag, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// Releases the engine created in onCreate before the service itself is torn down.
		tts.shutdown();
		super.onDestroy();
		Log.i(tag, "onDestroy");
	}
}
