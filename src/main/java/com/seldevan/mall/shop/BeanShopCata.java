/*
 * Holds one shop category, built from a JSON object, from explicit values or from an id alone,
 * together with a lazily filled list of its shops. The type field selects what the category opens,
 * matching the TYPE_ constants, and cont carries extra content such as the link for TYPE_LINK.
 * isMerInited tells whether listMer has been filled yet; it starts false and is set by the owner.
 */
package com.seldevan.mall.shop;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.bean.BaseSn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class BeanShopCata implements BaseSn {

	private long id;// 唯一ID
	private int sn;// 绝对位置
	private String name;
	private int status;
	private String icon;
	private int type;// 类型,0店铺,1店铺入驻,2配送员入驻,3url
	private String cont;
	private List<ShopBean> listMer = new ArrayList<>();
	private boolean isMerInited;
	
	//店铺
	public static final byte TYPE_SHOP = 0;
	//提交入驻
	public static final byte TYPE_SHOP_APPLY = 1;
	//配送员入驻申请
	public static final byte TYPE_COUR_APPLY = 2;
	public static final byte TYPE_LINK=3;


	/**
	 * Status always starts at 0 here, unlike the JSON constructor which reads it from the object.
	 */
	public BeanShopCata(long id,String name,int sn,int type,String icon,String cont){


		this.sn = sn;
		this.id = id;
		this.name = name;
		this.status = 0;
		this.icon = icon;
		this.type = type;
		this.cont=cont;
		
		
	}

	public BeanShopCata(Long id) {
		this.id = id;
	}

	public BeanShopCata(JSONObject jo) {
		sn = BbgJSONUtil.getInt(jo, "sn");
		id = BbgJSONUtil.getLong(jo, "id");
		name = BbgJSONUtil.getString(jo, "name");
		status = BbgJSONUtil.getInt(jo, "status");
		icon = BbgJSONUtil.getString(jo, "icon");
		// A missing "type" key falls back to 0, which is TYPE_SHOP.
		type = BbgJSONUtil.getInt(jo, "type", 0);
		cont=BbgJSONUtil.getString(jo, "cont");
	}

	public int getSn() {
		return sn;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getType() {
		return type;
	}
	
	public String getCont(){
		return cont;
	}

	public List<ShopBean> getListMer() {
		return listMer;
	}

	/**
	 * Inserts at an index, so position must lie between 0 and the current list size inclusive or
	 * List.add throws.
	 */
	public void addMer(int position, ShopBean shopBean) {
		listMer.add(position, shopBean);
	}

	/**
	 * Removes by index through the int overload of List.remove, not by object.
	 */
	public void removeMer(int position){
		listMer.remove(position);
	}
	
	public boolean isMerInited() {
		return isMerInited;
	}

	public void setMerInited(boolean isMerInited) {
		this.isMerInited = isMerInited;
	}

	@Override
	public String toString() {
		return name;
	}

}
