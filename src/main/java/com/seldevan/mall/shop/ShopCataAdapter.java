/*
 * Supplies a list of BeanShopCata to a list view, one row per category with an icon and a name.
 * getView inflates a new row on every call. A category with a negative id shows an add-category
 * prompt; every other category loads its icon from the OSS base URL. A category with status above
 * 0 is drawn grey, the row at selectedItem is white, and the rest are brown. setSelectedItem only
 * stores the index, which rows pick up the next time getView runs.
 */
package com.seldevan.mall.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.utils.AsynImageLoader;
import com.bianbiangou.mall.R;

import java.util.List;

import net.duohuo.dhroid.ioc.IocContainer;

final class ShopCataAdapter extends BaseAdapter {

	private List<BeanShopCata> categorys;
	private Context context;
	private Resources mResources;

	/**
	 * -1 matches no position, so no row is highlighted at first.
	 */
	private int selectedItem = -1;

	ShopCataAdapter(List<BeanShopCata> categorys, Context context) {
		this.categorys = categorys;
		this.context = context;
		mResources = context.getResources();
	}

	@Override
	public int getCount() {
		return categorys.size();
	}

	@Override
	public Object getItem(int position) {
		return categorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position, not the category's own id.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The recycled view v is ignored, so each call builds a new row and ViewHolder.
		v = LayoutInflater.from(context).inflate(R.layout.item_shop_classify, null);
		ViewHolder holder = new ViewHolder();
		holder.v = v.findViewById(R.id.id_item_shop_classify_v);
		holder.tv = (TextView) v.findViewById(R.id.isc_tv);
		holder.iv = (ImageView) v.findViewById(R.id.isc_img);

		BeanShopCata cata = categorys.get(position);
		if (cata.getId() < 0) {// 新增加
			holder.tv.setText(R.string.mt2_add_cata);
			holder.iv.setImageResource(R.drawable.icon_addpic_unfocused);
		} else {
			holder.tv.setText(cata.getName());
			// Joins the OSS base URL, "s/" and the icon name.
			String url = new StringBuilder(AppContext.config.getUrlOss()).append("s/").append(cata.getIcon()).toString();
			// The app's one loader: each new loader starts a worker thread that never ends.
			AsynImageLoader asynImageLoader = (AsynImageLoader) IocContainer.getShare().get("imageLoader");
			asynImageLoader.showImageAsyn(holder.iv, url, R.drawable.avatar_default);

			// Status is checked before selection, so a grey category stays grey even when it is
			// selectedItem.
			if (cata.getStatus() > 0) {
				holder.v.setBackgroundResource(R.color.app_text_color_gray);
				holder.tv.setTextColor(mResources.getColor(com.seldevan.common.R.color.white));
			} else {
				if (selectedItem == position) {
					holder.v.setBackgroundResource(com.seldevan.common.R.color.white);
					holder.tv.setTextColor(mResources.getColor(R.color.app_style));
				} else {
					holder.v.setBackgroundResource(R.color.brown1);
					holder.tv.setTextColor(mResources.getColor(com.seldevan.common.R.color.white));
				}
			}
		}
		return v;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	private class ViewHolder {
		View v;
		TextView tv;
		ImageView iv;
	}
}
