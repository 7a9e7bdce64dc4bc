/*
 * Holds one courier's record, parsed from a JSON object in the constructor: id, name, address,
 * phone, an integer tax base, a float tax rate and a status. Only id and status have setters, so
 * every other field is fixed after construction.
 */
package com.seldevan.mall.bean;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONObject;

/**
 * 配送员信息
 * 
 */
public class BeanCour {

	private Long id;
	private String name;
	private String addr;
	private String tel;
	private int taxBase;
	private float taxRadio;
	private int status;

	public BeanCour(JSONObject jo) {
		super();
		this.id = BbgJSONUtil.getLong(jo, "id");
		this.name = BbgJSONUtil.getString(jo, "name");
		this.addr = BbgJSONUtil.getString(jo, "addr");
		this.tel = BbgJSONUtil.getString(jo, "tel");
		// taxBase is read as an int and taxRadio as a float; each call passes 0 as its last
		// argument.
		this.taxBase = BbgJSONUtil.getInt(jo, "taxBase", 0);
		this.taxRadio = BbgJSONUtil.getFloat(jo, "taxRadio", 0);
		this.status = BbgJSONUtil.getInt(jo, "status", 0);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getAddr() {
		return addr;
	}

	public String getTel() {
		return tel;
	}

	public int getTaxBase() {
		return taxBase;
	}

	public float getTaxRadio() {
		return taxRadio;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

}
