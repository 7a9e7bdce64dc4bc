/*
 * Holds one shop and the order count and money per kind (courier, in-shop and taken) that the last
 * statistics response set for it. Totals are summed on each call and not stored. reset zeroes all
 * six figures, so a shop left out of a response shows zero.
 */
package com.seldevan.mall.stat;

import com.seldevan.mall.shop.BeanShopCata;
import com.seldevan.mall.shop.ShopBean;

final class BeanItemStat {
	private ShopBean shop;

	private BeanShopCata cata;
	private int numCour, moneyCour;
	private int numInshop, moneyInshop;
	private int numTaken, moneyTaken;

	BeanItemStat(ShopBean shop) {
		super();
		this.shop = shop;
	}

	public ShopBean getShop() {
		return shop;
	}

	public BeanShopCata getCata() {
		return cata;
	}

	public final void setNumCour(int numCour) {
		this.numCour = numCour;
	}

	public final void setMoneyCour(int moneyCour) {
		this.moneyCour = moneyCour;
	}

	public final void setNumInshop(int numInshop) {
		this.numInshop = numInshop;
	}

	public final void setMoneyInshop(int moneyInshop) {
		this.moneyInshop = moneyInshop;
	}

	public final void setNumTaken(int numTaken) {
		this.numTaken = numTaken;
	}

	public final void setMoneyTaken(int moneyTaken) {
		this.moneyTaken = moneyTaken;
	}

	/**
	 * For example, 2 courier, 1 in-shop and 3 taken orders give 6.
	 */
	public int getNumAll() {
		return numCour + numInshop + numTaken;
	}

	public int getMoneyAll() {
		return moneyCour + moneyInshop + moneyTaken;
	}

	void reset() {
		numCour = moneyCour = 0;
		numInshop = moneyInshop = 0;
		numTaken = moneyTaken = 0;
	}

	public int getNumCour() {
		return numCour;
	}

	public int getMoneyCour() {
		return moneyCour;
	}

	public int getNumInshop() {
		return numInshop;
	}

	public int getMoneyInshop() {
		return moneyInshop;
	}

	public int getNumTaken() {
		return numTaken;
	}

	public int getMoneyTaken() {
		return moneyTaken;
	}
}
