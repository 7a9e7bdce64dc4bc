/*
 * Feeds a list view with one row per ShopBean, showing the shop picture, name, score and two
 * optional status badges. Rows are recycled: getView inflates the item layout only when no
 * convertView is given, caches its child views in a ViewHolder stored as the view's tag, and
 * otherwise reuses that holder. The backing list is held by reference and can be swapped through
 * setDate, and the picture is fetched through the shared asynchronous image loader.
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
import com.seldevan.mall.constants.CoopStatus;
import com.seldevan.mall.constants.ShopStatus;
import com.seldevan.mall.utils.AsynImageLoader;
import com.bianbiangou.mall.R;

import java.util.List;

final class AdapterShop extends BaseAdapter {
	private List<ShopBean> listShop;
	private LayoutInflater mInflater;
	private AsynImageLoader mImageLoader;
	private Resources mResources;

	AdapterShop(Context mContext, List<ShopBean> listShop,
			AsynImageLoader imageLoader) {
		this.listShop = listShop;
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = imageLoader;
		mResources = mContext.getResources();
	}

	/**
	 * Only replaces the list reference and does not call notifyDataSetChanged, so the caller has
	 * to refresh the view afterwards.
	 */
	void setDate(List<ShopBean> listShop) {
		this.listShop = listShop;
	}

	@Override
	public int getCount() {
		return listShop.size();
	}

	@Override
	public Object getItem(int position) {
		return listShop.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (null == convertView) {
			viewholder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_shop, null);
			viewholder.ivImage = (ImageView) convertView
					.findViewById(R.id.id_goods_item_iv_goods_image);
			viewholder.tvName = (TextView) convertView
					.findViewById(R.id.id_goods_item_tv_goods_name);
			viewholder.tvStatus = (TextView) convertView
					.findViewById(R.id.is_tv_status);
			viewholder.tvShopStatus = (TextView) convertView
					.findViewById(R.id.is_tv_shop_status);
			viewholder.tvScore = (TextView) convertView
					.findViewById(R.id.is_tv_score);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		ShopBean shopBean = listShop.get(position);
		// The image URL is the configured OSS base plus "s/" plus the shop's picture name, so a
		// picture "a.jpg" gives base + "s/a.jpg"; ic_goods_default is passed to the loader as the
		// default image.
		String url = new StringBuilder(AppContext.config.getUrlOss()).append(
				"s/").append(shopBean.getPicture()).toString();
		mImageLoader.showImageAsyn(viewholder.ivImage, url,
				R.drawable.ic_goods_default);
		viewholder.tvName.setText(listShop.get(position).getName());
		
		
		// Both branches set visibility because the row may be recycled from another shop; without
		// the GONE branch a suspend badge from an earlier row would stay visible.
		int status=shopBean.getCoopStatus();
		if(status!=CoopStatus.SUSPEND){
			viewholder.tvStatus.setVisibility(View.GONE);
		}else{
			viewholder.tvStatus.setText(R.string.sd_status_suspend);
			viewholder.tvStatus.setVisibility(View.VISIBLE);
		}
		
		
		int shopStatus=shopBean.getStatus();
		if(shopStatus!=ShopStatus.STATUS_SHOP_SUSPEND){
			viewholder.tvShopStatus.setVisibility(View.GONE);
		}else{
			viewholder.tvShopStatus.setText(R.string.mall_status_rest);
			viewholder.tvShopStatus.setVisibility(View.VISIBLE);
		}
		
		
		
		// A score of 0 clears the text instead of showing "0" with the unit; a score of 5 becomes
		// "5" followed by the score string resource.
		if(shopBean.getScore()==0){
			viewholder.tvScore.setText("");
		}else{
			viewholder.tvScore.setText(new StringBuilder()
					.append(shopBean.getScore())
					.append(mResources.getString(R.string.score)));
		}

		return convertView;
	}

	private final class ViewHolder {
		private ImageView ivImage;
		private TextView tvName;
		private TextView tvStatus;
		private TextView tvShopStatus;
		private TextView tvScore;
	}
}
