/*
 * Holds one batch of coupons as a single rule: value, validity, compensation, total count,
 * remaining and used counts. It is built from JSON, or directly for a new batch, in which case
 * remain starts equal to num and used stays 0. The list adapter derives received and unused counts
 * from these fields.
 */
package com.seldevan.mall.coupons;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONObject;

/**
 * 红包的“规则”实体。同一批红包的信息，例如10张，只有一份数据。
 */
final class CouponsRuleDO1 {
	/** 红包ID */
	private long id;
	/** 金额 */
	private int money;
	/** 有效期 */
	private int deadline;
	/** 补偿金 */
	private int compensaction;
	/** 数量 */
	private int num;
	/** 剩余未领取个数 */
	private int remain;
	/** 已使用张数 */
	private int used;

	/**
	 * 从JSON解析规则
	 * @param jo 规则的JSON对象
	 */
	CouponsRuleDO1(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id", 0L);
		money = BbgJSONUtil.getInt(jo, "money", 0);
		// The JSON key is spelled compensation while the field is compensaction.
		compensaction = BbgJSONUtil.getInt(jo, "compensation", 0);
		num = BbgJSONUtil.getInt(jo, "num", 0);
		remain = BbgJSONUtil.getInt(jo, "remain", 0);
		deadline = BbgJSONUtil.getInt(jo, "deadline", 0);
		used = BbgJSONUtil.getInt(jo, "used", 0);
	}

	/**
	 * Builds a new batch: remain is set to num because nothing has been received yet, and used
	 * keeps its default of 0.
	 */
	CouponsRuleDO1(long id, int money, int compensaction, int num, int deadline) {
		this.id = id;
		this.money = money;
		this.compensaction = compensaction;
		this.remain = num;
		this.num = num;
		this.deadline = deadline;
	}

	/**
	 * Resets remain to num as well, so any received count held before is dropped.
	 */
	void set(int money, int compensaction, int num, int deadline) {
		this.money = money;
		this.compensaction = compensaction;
		this.remain = num;
		this.num = num;
		this.deadline = deadline;
	}

	/**
	 * Sets the total and remaining counts together; received is num minus remain, so for example
	 * 10 and 4 mean 6 received.
	 */
	void set(int num, int remain) {
		this.num = num;
		this.remain = remain;
	}

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final int getMoney() {
		return money;
	}

	final int getCompensaction() {
		return compensaction;
	}

	public final int getNum() {
		return num;
	}

	public final int getRemain() {
		return remain;
	}

	public final void setRemain(int remain) {
		this.remain = remain;
	}

	public final int getDeadline() {
		return deadline;
	}

	final void setDeadline(int deadline) {
		this.deadline = deadline;
	}

	final int getUsed() {
		return used;
	}
}
