/*
 * Cooperation status codes: 0 to 2 run in order, and the ended state sits apart at 16.
 */
package com.seldevan.mall.constants;

public interface CoopStatus {
	/** 申请中 */
	public final static int APPLY = 0;
	/** 普通 */
	public final static int NORMAL = 1;
	/** 暂停 */
	public final static int SUSPEND = 2;
	/** 合作结束 */
	public final static int END = 16;
}
