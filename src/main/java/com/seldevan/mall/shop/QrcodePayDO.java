/*
 * Record of one QR-code payment entry, built either from a server JSON object or locally from its
 * ids, position and editor. Only clientId can change after construction.
 */
package com.seldevan.mall.shop;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONObject;

final class QrcodePayDO {
	private long id;
	private long qrid;
	private byte sn;
	private byte status;
	private Long clientId;
	private Long clientIdBak;
	private long editor;
	private long time;

	QrcodePayDO(JSONObject jo) {
		// Every key is read with 0 as its fallback value, including the boxed clientId and
		// clientIdBak.
		id = BbgJSONUtil.getLong(jo, "id", 0L);
		qrid = BbgJSONUtil.getLong(jo, "qrid", 0L);
		sn = BbgJSONUtil.getByte(jo, "sn", (byte) 0);
		status = BbgJSONUtil.getByte(jo, "status", (byte) 0);
		clientId = BbgJSONUtil.getLong(jo, "clientId", 0L);
		clientIdBak = BbgJSONUtil.getLong(jo, "clientIdBak", 0L);
		editor = BbgJSONUtil.getLong(jo, "editor", 0L);
		time = BbgJSONUtil.getLong(jo, "time", 0L);
	}

	QrcodePayDO(long id, long qrid, byte sn, long editor) {
		this.id = id;
		this.qrid = qrid;
		this.sn = sn;
		this.editor = editor;
		// Time is stamped with the current epoch milliseconds, while status stays 0 and clientId
		// and clientIdBak stay null as Java defaults for the unassigned fields.
		this.time = System.currentTimeMillis();
	}

	final long getId() {
		return id;
	}

	final long getQrid() {
		return qrid;
	}

	final byte getSn() {
		return sn;
	}

	final byte getStatus() {
		return status;
	}

	final Long getClientId() {
		return clientId;
	}

	final void setClientId(Long clientId) {
		this.clientId = clientId;
	}

	final Long getClientIdBak() {
		return clientIdBak;
	}

	final long getEditor() {
		return editor;
	}

	final long getTime() {
		return time;
	}

}
