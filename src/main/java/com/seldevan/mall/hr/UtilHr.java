/*
 * Maps the job spinner's selected position to a job code: positions 0, 1 and 2 give worker,
 * part-time captain and part-time worker, and any other position gives worker.
 */
package com.seldevan.mall.hr;

import android.widget.Spinner;

final class UtilHr {

	/**
	 * 根据选中位置获取工种 : 营业员, 兼职店长, 兼职营业员
	 */
	static int getJob(Spinner spJob) {
		int job = MallJob.JOB_WORKER ;
		switch (spJob.getSelectedItemPosition()) {
		case 0:
			job = MallJob.JOB_WORKER ;
			break;
		case 1:
			job = MallJob.MALL_JOB_PART_CAP ;
			break;
		case 2:
			job = MallJob.MALL_JOB_PART_WORKER ;
			break;
		}
		return job ;
	}

}
