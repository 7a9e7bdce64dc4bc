/*
 * Hosts a switcher for the post function and keeps the mall's post tag in step with it. The switch
 * counts as on while the tag is positive, and each successful switch flips the tag's sign.
 */
package com.seldevan.mall.post;

import android.os.Bundle;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.widget.WdSwitcher;
import com.bianbiangou.mall.R;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONObject;

public final class ActPost extends BaseAct {
	private BeanMall _mall = BeanMall.getIns();
	
	@InjectView(id = R.id.pa_ws)
	private WdSwitcher ws;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_act);
		
		ws.setOnSwitchListener(new WdSwitcher.OnSwitchListener() {
			
			@Override
			public boolean hasFunctionCur() {
				return _mall.getTagPost() > 0;
			}
			
			@Override
			public int getFunctionType() {
				return WdSwitcher.FUNCTION_TYPE_POST;
			}
			
			@Override
			public int getTag() {
				return 0;
			}
			
			@Override
			public void optSuc(JSONObject data) {
				// Toggles between 1 and -1: a tag of 1 or more becomes -1, while 0 or any negative
				// value becomes 1.
				_mall.setTagPost(_mall.getTagPost() >= 1 ? -1 : 1);
			}
		});
	}
}
