/*
 * Snapshot of tax settings parsed from one JSON object, with only the base and ratio changeable
 * afterwards through setters.
 */
package com.seldevan.mall.shop;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONObject;

final class BeanTax {
	private Long id;
	private Integer taxBase;
	private Float taxRadio;
	private Integer taxMin;
	private Integer taxMax;

	/**
	 * Every key is read without a fallback argument, and the values are stored in boxed fields.
	 */
	BeanTax(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id");
		taxBase = BbgJSONUtil.getInt(jo, "taxBase");
		taxRadio = BbgJSONUtil.getFloat(jo, "taxRadio");
		taxMin = BbgJSONUtil.getInt(jo, "taxMin");
		taxMax = BbgJSONUtil.getInt(jo, "taxMax");
	}

	Long getId() {
		return id;
	}

	Integer getTaxBase() {
		return taxBase;
	}

	Float getTaxRadio() {
		return taxRadio;
	}

	Integer getTaxMin() {
		return taxMin;
	}

	Integer getTaxMax() {
		return taxMax;
	}

	void setTaxBase(Integer taxBase) {
		this.taxBase = taxBase;
	}

	void setTaxRadio(Float taxRadio) {
		this.taxRadio = taxRadio;
	}

}
