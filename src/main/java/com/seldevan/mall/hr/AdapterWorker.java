/*
 * Adapter that turns a list of workers into rows showing score, name and job text, reusing row
 * views through a ViewHolder kept in each view's tag.
 */
package com.seldevan.mall.hr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bianbiangou.mall.R;

import java.util.List;

/** 工作人员列表 */
final class AdapterWorker extends BaseAdapter {

	private LayoutInflater _inf ;
	/**
	 * The list is held by reference, so its changes show after notifyDataSetChanged.
	 */
	private List<BeanWorker> workerList ;

	AdapterWorker(Context context, List<BeanWorker> workerList) {
		super();
		this._inf = LayoutInflater.from(context);
		this.workerList = workerList ;
	}

	@Override
	public int getCount() {
		return workerList.size();
	}

	@Override
	public Object getItem(int position) {
		return workerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder ;
		// A new row is inflated only when no recycled view is given. The holder saves the
		// findViewById lookups for later reuse.
		if(v == null){
			v = _inf.inflate(R.layout.hr_item_worker, null) ;
			holder = new ViewHolder() ;
			holder.tvMark = (TextView) v.findViewById(R.id.iw_mark) ;
			holder.tvName = (TextView) v.findViewById(R.id.iw_name) ;
			holder.tvJob = (TextView) v.findViewById(R.id.iw_job) ;
			v.setTag(holder) ;
		} else{
			holder = (ViewHolder) v.getTag() ;
		}
		BeanWorker beanWorker = workerList.get(position) ;
		// The score is turned into a string, because setText with an int would read it as a
		// resource id.
		holder.tvMark.setText(Integer.toString(beanWorker.getMark()));
		holder.tvName.setText(beanWorker.getName()) ;
		holder.tvJob.setText(beanWorker.getJobResId());
		return v ;
	}
	private class ViewHolder{
		TextView tvMark ; // 评分
		TextView tvName ; // 名
		TextView tvJob ; // 工种
	}
}
