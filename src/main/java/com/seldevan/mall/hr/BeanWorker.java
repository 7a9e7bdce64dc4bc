/*
 * Holds one worker's data, filled in stages. The list JSON gives id, uid, name, tel, job and
 * score; setDetail later adds the account, permission mask and bound categories. A non-null
 * account marks the detail as loaded. The four-argument constructor builds a worker being added,
 * and setRsAdd then stores the server-assigned id, uid, score and mask with an empty category
 * list.
 */
package com.seldevan.mall.hr;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.shop.BeanShopCata;
import com.bianbiangou.mall.R;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工人
 */
public final class BeanWorker implements MallJob{

	private Long id ;
	private Long uid ;
	private String name ;
	private String tel ;
	/** 工种 */
	private int job ;

	private int mark ;
	/** 权限 */
	private int perm ;
	private String account ;
	/**
	 * Null until setDetail or setRsAdd runs.
	 */
	private List<BeanShopCata> catas ;


	/**
	 * Leaves perm at 0 and account and catas null, so hasDetail stays false until setDetail is
	 * called.
	 */
	public BeanWorker(JSONObject jo) {
		this.id = JSONUtil.getLong(jo, "id") ;
		this.uid = JSONUtil.getLong(jo, "uid") ;
		this.name = JSONUtil.getString(jo, "name");
		this.tel = JSONUtil.getString(jo, "tel");
		this.job = JSONUtil.getInt(jo, "job") ;
		this.mark = JSONUtil.getInt(jo, "mark") ;
	}

	/**
	 * Sets account here, so hasDetail is already true for a worker built this way. id stays null
	 * and job stays 0 until set.
	 */
	BeanWorker(long uid, String account, String name, String tel) {
		this.uid = uid ;
		this.account = account;
		this.name = name;
		this.tel = tel;
	}

	/** 设置添加工人的返回结果 */
	void setRsAdd(JSONObject jo){
		id = BbgJSONUtil.getLong(jo, "id") ;
		uid = BbgJSONUtil.getLong(jo, "uid");
		// Missing "mark" or "perm" fields default to 0.
		mark = BbgJSONUtil.getInt(jo, "mark", 0);
		perm = BbgJSONUtil.getInt(jo, "perm", 0);
		catas = new ArrayList<BeanShopCata>() ;
	}
	/** 设置详细 */
	void setDetail(JSONObject jo) {
		account = BbgJSONUtil.getString(jo, "account") ;
		perm = BbgJSONUtil.getInt(jo, "perm", 0);
		JSONArray ja = BbgJSONUtil.getJSONArray(jo, "catas");
		final int LEN = ja.length();
		// Replaces the category list with a new one, sized to the JSON array and filled in array
		// order.
		catas = new ArrayList<BeanShopCata>(LEN);
		for (int i = 0; i < LEN; i++) {
			catas.add(new BeanShopCata(BbgJSONUtil.getJSONObjectAt(ja, i)));
		}
	}
	/** 判断是否查看过详细, 避免重复查看 */
	boolean hasDetail() {
		return account != null;
	}

	Long getId() {
		return id;
	}

	public Long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	int getJob() {
		return job;
	}
	void setJob(int job){
		this.job = job ;
	}
	String getAccount() {
		return account;
	}

	/** 获取工作的字符串 */
	int getJobResId() {
		// Job codes without a case here, such as JOB_OWNER (0), map to the common empty string.
		switch (job) {
		case MallJob.JOB_WORKER:
			return R.string.ash_job_worker;
		case MallJob.JOB_CAP:
			return R.string.ash_job_cap;
		case MallJob.MALL_JOB_PART_CAP:
			return R.string.ash_job_cap_part;
		case MallJob.MALL_JOB_PART_WORKER:
			return R.string.ash_job_worker_part;
		}
		return com.seldevan.common.R.string.empty;
	}
	/** 设置权限 */
	void setJobAndPerm(int job, int perm) {
		this.job = job;
		this.perm = perm;
	}
	int getPerm() {
		return perm;
	}
	/** 评分 */
	int getMark() {
		return mark ;
	}
	/** 经营範圍 */
	List<BeanShopCata> getCatas() {
		return catas;
	}

}
