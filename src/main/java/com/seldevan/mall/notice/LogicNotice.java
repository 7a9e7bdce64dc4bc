/*
 * Singleton that caches one merchant's notice list together with the id it belongs to.
 */
package com.seldevan.mall.notice;

import java.util.List;

/** 逻辑：公告 */
final class LogicNotice {

	private long mid;
	private List<BeanNotice> listNotice;

	List<BeanNotice> getListNotice() {
		return listNotice;
	}

	void setListNotice(List<BeanNotice> listNotice) {
		this.listNotice = listNotice;
	}

	/** 是否初始化了公告 */
	boolean isInitedNotice(long mid) {
		// A new id is recorded and reported as not loaded; the old list stays until setListNotice
		// replaces it.
		if (this.mid != mid) {
			this.mid = mid;
			return false;
		}
		return listNotice != null;
	}

	long getMid() {
		return mid;
	}

	private LogicNotice() {
	}

	static LogicNotice getIns() {
		if (ins == null)
			ins = new LogicNotice();
		return ins;
	}

	private static LogicNotice ins;

}
