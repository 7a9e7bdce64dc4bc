/*
 * Holds one regional-agent cooperation record parsed from JSON, together with its running balance
 * and worker and bill lists that start null and are filled later. The adapter reads and mutates it
 * in place: setStatus after a status change, charge after a payment and setCap after fetching the
 * cap.
 */
package com.seldevan.mall.orgBuy;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.hr.BeanWorker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BeanOrgBuy
{
	//org_buyZT的ID，作为和归属于该区域代理的商家沟通的标识，同一个区域代理的主页都是同一个，所以要留着备用！
	private Long obid;
	//商户可能和多个区域代理合作，所以要有标识
	private Long sobid;
	//区域代理名字
	private String name;
	//0:申请合作，1:同意合作，2:暂停合作，5:解雇，7:拒绝合作，14:拉黑
	private int status;
	//钱：>0商户给区域提前票已付（如需求时），<0商家要对区域代理付款
	private int total;
	
	/**
	 * Set only by setListWorker, not by setCap, so a single fetched cap does not mark the worker
	 * list as loaded.
	 */
	private boolean isInitedWorker;
	private List<BeanWorker> listWorker;
	private List<BeanItemBill> listBill;
	
	BeanOrgBuy(JSONObject jo)
	{
		obid=BbgJSONUtil.getLong(jo, "obid");
		sobid=BbgJSONUtil.getLong(jo, "sobid");
		name=BbgJSONUtil.getString(jo, "name");
		// An absent status defaults to COOP_STATUS_NORMAL.
		status=BbgJSONUtil.getInt(jo, "status", ICoopStatus.COOP_STATUS_NORMAL);
		total=BbgJSONUtil.getInt(jo, "total", 0);
	}
	
	Long getObid()
	{
		return obid;
	}
	
	Long getSobid()
	{
		return sobid;
	}
	
	String getName()
	{
		return name;
	}
	
	int getStatus()
	{
		return status;
	}
	
	void setStatus(int status)
	{
		this.status=status;
	}
	
	int getTotal()
	{
		return total;
	}
	
	/**
	 * Adds the signed amount to the balance, e.g. -300 plus a 300 settlement gives 0; a bill entry
	 * is appended only when the bill list exists, since it stays null until setListBill.
	 */
	void charge(int total, int payMethod)
	{
		this.total+=total;
		//账单记录尚未拉取时不添加
		if (isInitedBill())
			listBill.add(new BeanItemBill(total, payMethod));
	}
	
	List<BeanWorker> getListWorker()
	{
		return listWorker;
	}
	
	void setListWorker(List<BeanWorker> listWorker)
	{
		isInitedWorker=true;
		this.listWorker=listWorker;
	}
	
	List<BeanItemBill> getListBill()
	{
		return listBill;
	}
	
	void setListBill(List<BeanItemBill> listBill)
	{
		this.listBill=listBill;
	}
	
	void setCap(BeanWorker cap)
	{
		listWorker=new ArrayList<BeanWorker>();
		listWorker.add(cap);
	}
	
	/**
	 * The cap is the first entry of the worker list, or null while no list has been set.
	 */
	BeanWorker getCap()
	{
		return listWorker!=null?listWorker.get(0):null;
	}
	
	boolean isInitedWorker()
	{
		return isInitedWorker;
	}
	
	boolean isInitedBill()
	{
		return listBill!=null;
	}
}
