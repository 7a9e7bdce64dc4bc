/*
 * Shows six instruction layouts as swipeable pages in a ViewPager. All pages are inflated once in
 * initView and kept in picList. The adapter adds and removes those same View objects as the pager
 * asks for pages, so scrolling back re-shows the existing views rather than inflating new ones.
 */
package com.seldevan.mall.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.seldevan.common.activity.BaseAct;
import com.bianbiangou.mall.R;

import java.util.ArrayList;

import net.duohuo.dhroid.ioc.annotation.InjectView;

@SuppressWarnings("deprecation")
public final class ActInstruction extends BaseAct {
	@InjectView(id = R.id.act_instruction_ims)
	private ViewPager vpPic;

	private ArrayList<View> picList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_instrument);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = getLayoutInflater();
		View view1 = inflater.inflate(R.layout.instruction1, null);
		View view2 = inflater.inflate(R.layout.instruction2, null);
		View view3 = inflater.inflate(R.layout.instruction3, null);
		View view4 = inflater.inflate(R.layout.instruction4, null);
		View view5 = inflater.inflate(R.layout.instruction5, null);
		View view6 = inflater.inflate(R.layout.instruction6, null);


		picList = new ArrayList<View>();
		picList.add(view1);
		picList.add(view2);
		picList.add(view3);
		picList.add(view4);
		picList.add(view5);
		picList.add(view6);

		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return picList.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// The page key returned by instantiateItem is the View itself, so identity
				// comparison is enough.
				return arg0 == arg1;
			}

			// Removing the view leaves it in picList, so a later instantiateItem for the same
			// position can add it back.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(picList.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(picList.get(position));
				return picList.get(position);
			}
		};

		vpPic.setAdapter(mPagerAdapter);
	}

}
