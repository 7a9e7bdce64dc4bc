/*
 * Byte codes for a worker's membership state: applying, normal, resting, left, refused and
 * blacklisted. The values (0, 1, 2, 5, 7, 14) are not contiguous.
 */
package com.seldevan.mall.hr;

/** 人员状态定义 */
public interface WorkerStatus {

	public final static byte WORKER_STATUS_APPLY = 0;// 申请注册中

	public final static byte WORKER_STATUS_NORMAL = 1;// 已进入(普通)

	public final static byte WORKER_STATUS_REST = 2;// 休息

	public final static byte WORKER_STATUS_DIMISSION = 5;// 退出

	public final static byte WORKER_STATUS_DISAGREE = 7;// 不同意加入

	public final static byte WORKER_STATUS_BLACKlIST = 14;// 拉黑
}
