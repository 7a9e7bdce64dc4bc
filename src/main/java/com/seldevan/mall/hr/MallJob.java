package com.seldevan.mall.hr;

/** 工种 */
public interface MallJob {
	/** 老板 */
	public final static int JOB_OWNER = 0 ;
	/** 店长 */
	public final static int JOB_CAP = 1;
	/** 营业员 */
	public final static int JOB_WORKER = 2;
	/** 兼职-店长 */
	public final static int MALL_JOB_PART_CAP = 3;
	/** 兼职-营业员 */
	public final static int MALL_JOB_PART_WORKER = 4;
}
