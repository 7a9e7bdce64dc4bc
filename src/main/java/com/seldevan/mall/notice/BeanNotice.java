/*
 * Holds one notice: its server id, name, type code, shown or hidden flag, and a phone number or
 * URL depending on the type. It is built from a server JSON object or from the values of an add
 * request, and set() applies later edits.
 */
package com.seldevan.mall.notice;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.bean.BaseSn;
import com.bianbiangou.mall.R;

import org.json.JSONObject;

/** 公告 */
final class BeanNotice implements BaseSn{
	private Long id;
	private String name;
	private int type;
	private boolean normal;
	private String tel;
    private String url;

	static final int TYPE_TEXT = 0;
	static final int TYPE_TEL = 2;
    static final int TYPE_URL = 3;

	{
		// Notices start as shown; the JSON constructor overrides this with "normal", which also
		// defaults to true.
		normal = true;
	}

	BeanNotice(Long id, String name, int type, String params) {
		this.id = id;
		set(name, type, params);
	}

	/** 创建一个公告实例 */
	BeanNotice(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id");
		name = BbgJSONUtil.getString(jo, "name");
		// A missing "type" counts as plain text. Any type other than text and TYPE_TEL stores
		// "params" as the URL.
		type = BbgJSONUtil.getInt(jo, "type", TYPE_TEXT);
		normal = BbgJSONUtil.getBoolean(jo, "normal", true);

		if (type == TYPE_TEXT)
			return;

		String params = BbgJSONUtil.getString(jo, "params");
		if (type == TYPE_TEL)
			tel = params;
		else
            url = params;
	}

	void set(String name, int type, String params) {
		this.name = name;
		this.type = type;

		// Only the field for the new type is written; the other field keeps its earlier value, and
		// plain text leaves both untouched.
		if (type == TYPE_TEL)
			tel = params;
        else if (type == TYPE_URL)
            url = params;
	}

	void setNormal(boolean normal) {
		this.normal = normal;
	}

	Long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	int getType() {
		return type;
	}

	boolean isNormal() {
		return normal;
	}

	String getTel() {
		return tel;
	}

    String getUrl() {
        return url;
    }

	int getTypeResId() {
		int ri;
		switch (type) {
		case TYPE_TEXT:
			ri = R.string.ordinary;
			break;
		case TYPE_TEL:
			ri = R.string.asn_tel;
			break;
		case TYPE_URL:
			ri = R.string.asn_url;
			break;
		// Unknown type codes show an empty string.
		default:
			ri = com.seldevan.common.R.string.empty;
			break;
		}
		return ri;
	}

}
