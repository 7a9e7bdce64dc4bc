/*
 * A PagerAdapter over a fixed array of ready-made views. Each page's view is itself the key that
 * instantiateItem returns, so isViewFromObject is an identity check. Paging a view in adds it to
 * the container, and destroyItem removes it again.
 */
package com.seldevan.mall.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages over views built beforehand; titles[i] is the tab title of views[i].
 */
public final class AdapterPagerView extends PagerAdapter {
	private final View[] views;
	private final String[] titles;

	public AdapterPagerView(View[] views, String[] titles) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views[position]);
		return views[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must be at least as long as views, since positions run up to getCount() - 1.
		return titles[position];
	}
}
