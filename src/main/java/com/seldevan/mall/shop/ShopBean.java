/*
 * Holds one shop's data, filled from whichever source the caller has: a JSON list entry (through
 * setInfo, via the JSONObject constructor or getInstanceSearch), a JSON object plus a separate id,
 * a database Cursor row, or explicit fields for a newly created shop. A later setDetail call adds
 * owner, time, score totals, tax entries and team names, and sets hasDetail. set and getListTax
 * depend on listTax, which only setDetail fills. setAddRpInfo and the setters then adjust
 * membership fields such as msid, sn and coopStatus, while team names gather in mapTeam keyed by
 * team id.
 */
package com.seldevan.mall.shop;

import android.database.Cursor;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.bean.BaseSn;
import com.seldevan.mall.constants.CoopStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShopBean implements BaseSn {

	private String shopName;
	private String tel;
	private String addr;
	private String account;
	private Long msid;

	private Date time;
	private int sn;
	private int type, mode, orderType, courMode;
	private long id;

	private String picture;
	private int status;
	/**
	 * Starts as NORMAL, but the JSONObject constructor overwrites it with the JSON value, read
	 * without a default.
	 */
	private int coopStatus = CoopStatus.NORMAL;// 加盟状态
	private int msTag;

	private int score;
	private int scoreAll;
	private int scoreNum;

	private String cap;// 商家人的用户名

	private List<BeanTax> listTax;

	private List<QrcodePayDO> qrcodesPay;

	private boolean hasDetail;
	private Long uid;
	/**
	 * Created once and not replaced in this class, so setDetail and addTeam add to the same map; a
	 * repeated team id overwrites its name, while other ids stay.
	 */
	private Map<Long, String> mapTeam = new HashMap<>();

	/**
	 * Used only by getInstanceSearch, so such a shop has just the setInfo fields: msid stays null
	 * and sn and msTag stay 0.
	 */
	private ShopBean() {
	}

	/**
	 * setInfo runs first; the membership fields msid, msTag, coopStatus and sn are then read on
	 * top of it.
	 */
	public ShopBean(JSONObject jo) {
		setInfo(jo);
		msid = BbgJSONUtil.getLong(jo, "msid");
		msTag = BbgJSONUtil.getInt(jo, "msTag", 0);
		coopStatus = BbgJSONUtil.getInt(jo, "coopStatus");
		sn = BbgJSONUtil.getInt(jo, "sn");
	}

	/**
	 * The id comes from sid, not from the JSON; only name, tel, addr and courMode are read, and
	 * courMode falls back to 8 when absent.
	 */
	public ShopBean(JSONObject jo, Long sid) {
		id = sid;
		this.shopName = BbgJSONUtil.getString(jo, "name");
		this.tel = BbgJSONUtil.getString(jo, "tel");
		this.addr = BbgJSONUtil.getString(jo, "addr");
		this.courMode = BbgJSONUtil.getInt(jo, "courMode", 8);
		isTeam();
	}

	/**
	 * time is stamped with the current moment; id stays 0 until setId is called.
	 */
	ShopBean(String account, String capName, String sname, String tel) {
		this.account = account;
		cap = capName;
		shopName = sname;
		this.tel = tel;
		time = new Date();
	}

	static ShopBean getInstanceSearch(JSONObject jo) {
		ShopBean shop = new ShopBean();
		shop.setInfo(jo);
		return shop;
	}

	/**
	 * Missing keys fall back to defaults: id 0, type, mode, orderType and score 0, and courMode 8.
	 */
	private void setInfo(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id", 0L);
		tel = BbgJSONUtil.getString(jo, "tel");
		addr = BbgJSONUtil.getString(jo, "addr");
		shopName = BbgJSONUtil.getString(jo, "name");
		picture = BbgJSONUtil.getString(jo, "pic");
		status = BbgJSONUtil.getInt(jo, "status");
		type = BbgJSONUtil.getInt(jo, "type", 0);
		mode = BbgJSONUtil.getInt(jo, "mode", 0);
		orderType = BbgJSONUtil.getInt(jo, "orderType", 0);
		score = BbgJSONUtil.getInt(jo, "score", 0);
		courMode = BbgJSONUtil.getInt(jo, "courMode", 8);
		isTeam();
	}

	/**
	 * hasDetail is set before parsing; listTax is rebuilt on each call, sized to the array, so a
	 * two-element "listTax" yields two BeanTax entries.
	 */
	void setDetail(JSONObject jo) {
		hasDetail = true;
		uid = BbgJSONUtil.getLong(jo, "uid");
		account = BbgJSONUtil.getString(jo, "account");
		cap = BbgJSONUtil.getString(jo, "cap");
		// The "time" value is passed to Date(long), which treats it as milliseconds since the
		// epoch.
		time = new Date(JSONUtil.getLong(jo, "time"));
		scoreNum = BbgJSONUtil.getInt(jo, "scoreNum", 0);
		scoreAll = BbgJSONUtil.getInt(jo, "scoreAll", 0);
		JSONArray arrayTax = BbgJSONUtil.getJSONArray(jo, "listTax");
		int length = arrayTax.length();
		listTax = new ArrayList<>(length);
		for (int i = 0; i < length; i++) {
			listTax.add(new BeanTax(BbgJSONUtil.getJSONObjectAt(arrayTax, i)));
		}
		// 商圈
		if (mapTeam != null) {
			// The team names are skipped when the "teams" key is absent, leaving mapTeam as it
			// was.
			JSONArray jaTeam = BbgJSONUtil.getJSONArray(jo, "teams");
			if (jaTeam != null) {
				length = jaTeam.length();
				JSONObject joTeam;
				for (int i = 0; i < length; i++) {
					joTeam = BbgJSONUtil.getJSONObjectAt(jaTeam, i);
					mapTeam.put(BbgJSONUtil.getLong(joTeam, "id"), BbgJSONUtil.getString(joTeam, "name"));
				}
			}
		}
	}

	/**
	 * Tax is changed only when there is exactly one entry; a null taxBase keeps the old base,
	 * while a null taxRadio resets the ratio to 0. For example, set(3, null, null) on one entry
	 * with base 100 leaves the base at 100, sets the ratio to 0 and sets msTag to 3.
	 */
	void set(int tag, Integer taxBase, Float taxRadio) {
		if (listTax.size() == 1) {
			BeanTax tax = listTax.get(0);
			tax.setTaxBase(taxBase != null ? taxBase : tax.getTaxBase());
			tax.setTaxRadio(taxRadio != null ? taxRadio : 0);
		}
		msTag = tag;
	}

	void setAddRpInfo(JSONObject jo) {
		// msid is taken from the response's "id" key, which is separate from the shop's own id
		// field.
		msid = BbgJSONUtil.getLong(jo, "id");
		sn = BbgJSONUtil.getInt(jo, "sn");
		coopStatus = CoopStatus.NORMAL;
	}

	public boolean isTeam() {
		// The result comes from MyUtils.and applied to orderType and 16.
		return MyUtils.and(orderType, 16);
	}
	
	public long getId() {
		return id;
	}

	Long getUid() {
		return uid;
	}

	// 用户account
	String getAccount() {
		return account;
	}

	public String getName() {
		return shopName;
	}

	Long getMsid() {
		return msid;
	}

	// 商家标签
	int getMsTag() {
		return msTag;
	}

	void setMsTag(int msTag) {
		this.msTag = msTag;
	}

	// 商家排序
	int getSn() {
		return sn;
	}

	// 店铺头像名
	String getPicture() {
		return picture;
	}

	// 店铺状态
	int getStatus() {
		return status;
	}

	// 加盟状态
	int getCoopStatus() {
		return coopStatus;
	}

	void setCoopStatus(int coopStatus) {
		this.coopStatus = coopStatus;
	}

	public String getTel() {
		return tel;
	}

	public String getAddr() {
		return addr;
	}

	// 用户名（店铺主号）
	String getCap() {
		return cap;
	}

	List<BeanTax> getListTax() {
		return listTax;
	}

	public int getType() {
		return type;
	}

	public int getMode() {
		return mode;
	}

	public int getOrderType() {
		return orderType;
	}

	int getCourMode() {
		return courMode;
	}

	Date getTime() {
		return time;
	}

	void setId(Long sid) {
		this.id = sid;
	}

	void setSn(int sn) {
		this.sn = sn;
	}

	void setMsid(Long msid) {
		this.msid = msid;
	}

	void setAddr(String addr) {
		this.addr = addr;
	}

	void setType(int type) {
		this.type = type;
	}

	void setMode(int mode) {
		this.mode = mode;
	}

	void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	void addTeam(Long teamId, String teamName) {
		mapTeam.put(teamId, teamName);
	}

	public String getTeamName(Long teamId) {
		// Returns null for a team id that was never added.
		return mapTeam.get(teamId);
	}

	Map<Long, String> getMapTeam() {
		return mapTeam;
	}

	boolean hasDetail() {
		return hasDetail;
	}

	@Override
	public String toString() {
		return shopName;
	}

	int getScore() {
		return score;
	}

	int getScoreAll() {
		return scoreAll;
	}

	int getScoreNum() {
		return scoreNum;
	}

	/**
	 * Columns are read by position (0 id, 1 name, 2 tel, 3 addr, 4 courMode), so the query must
	 * select them in that order.
	 */
	ShopBean(Cursor mCursor) {
		id = mCursor.getLong(0);
		shopName = mCursor.getString(1);
		tel = mCursor.getString(2);
		addr = mCursor.getString(3);
		courMode = mCursor.getInt(4);
		isTeam();
	}

	final List<QrcodePayDO> getQrcodesPay() {
		return qrcodesPay;
	}

	final void setQrcodesPay(List<QrcodePayDO> qrcodesPay) {
		this.qrcodesPay = qrcodesPay;
	}
}
