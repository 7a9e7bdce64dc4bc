/*
 * Holds one bill entry, either parsed from a server JSON object or created locally when a charge
 * succeeds, and exposes it through WdTitle.ITitle for display. Contact fields and status are read
 * only when the JSON carries a title.
 */
package com.seldevan.mall.orgBuy;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.constants.PayMethod;

import org.json.JSONObject;

class BeanItemBill implements PayMethod, WdTitle.ITitle
{
	private Long id;
	private int total;
	private long time;
	private int payMethod;
	//区域代理对商户的充值/付款需要
	private String title, name, tel, addr;
	private Integer status;
	
	BeanItemBill(JSONObject jo)
	{
		id=BbgJSONUtil.getLong(jo, "id");
		total=BbgJSONUtil.getInt(jo, "total", 0);
		time=BbgJSONUtil.getLong(jo, "time", 0L);
		payMethod=BbgJSONUtil.getInt(jo, "payMethod", 0);
		title=BbgJSONUtil.getString(jo, "title");
		
		// Only bills with a title carry the agent-to-merchant contact fields and status; without a
		// title these stay null.
		if (title!=null)
		{
			name=BbgJSONUtil.getString(jo, "name");
			tel=BbgJSONUtil.getString(jo, "tel");
			addr=BbgJSONUtil.getString(jo, "addr");
			status=BbgJSONUtil.getInt(jo, "status");
		}
	}
	
	/**
	 * Local entry for a just-confirmed charge: time is the current clock, and id, title and status
	 * are left null.
	 */
	BeanItemBill(int total, int payMethod)
	{
		this.total=total;
		time=System.currentTimeMillis();
		this.payMethod=payMethod;
	}
	
	@Override
	public Long getId()
	{
		return id;
	}
	
	int getTotal()
	{
		return total;
	}
	
	long getTime()
	{
		return time;
	}
	
	int getPayMethod()
	{
		return payMethod;
	}
	
	@Override
	public int getType()
	{
		return WdTitle.TITLE_TYPE_ORG_BUY;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public String getTel()
	{
		return tel;
	}

	/**
	 * Joins name, tel and addr with spaces, e.g. name A, tel 1 and addr B give "A 1 B"; returns
	 * null when no name was read.
	 */
	@Override
	public CharSequence getUser()
	{
		StringBuilder sb=null;
		if (name!=null)
		{
			sb=new StringBuilder();
			sb.append(name)
			.append(" ").append(tel)
			.append(" ").append(addr);
		}
		return sb;
	}

	@Override
	public void setStatus(int status)
	{
		this.status=status;
	}

	@Override
	public Integer getStatus()
	{
		return status;
	}
}
