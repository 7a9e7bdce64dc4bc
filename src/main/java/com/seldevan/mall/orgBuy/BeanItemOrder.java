/*
 * Parses one order from a server JSON object into plain fields plus an array of OrderGoodsBean,
 * and serves it to order lists through RefreshListViewOrder.IOrder. Numeric fields fall back to 0
 * when missing, except freight and actTotal, which are read without a default and kept as Integer.
 * getStatusResId turns the order status, and for some states the courier method, into a string
 * resource id.
 */
package com.seldevan.mall.orgBuy;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.mall.bean.OrderGoodsBean;
import com.seldevan.mall.order.OrderStatusNew;
import com.seldevan.mall.shop.CourMethod;
import com.seldevan.mall.widget.RefreshListViewOrder;
import com.bianbiangou.mall.R;

import org.json.JSONArray;
import org.json.JSONObject;

class BeanItemOrder implements RefreshListViewOrder.IOrder
{
	private String sn;
	private int status;
	private long orderTime;
	private int payMethod, total, courMethod;
	private String tel, name, addr, timeExpe, remark;
	private Integer freight, actTotal;
	private int tag;
	
	private OrderGoodsBean[] goodsList;
	
	public BeanItemOrder(JSONObject jo)
	{
		sn=BbgJSONUtil.getString(jo, "sn");
		status=BbgJSONUtil.getInt(jo, "status", 0);
		orderTime=BbgJSONUtil.getLong(jo, "orderTime", 0L);
		tel=BbgJSONUtil.getString(jo, "tel");
		name=BbgJSONUtil.getString(jo, "name");
		payMethod=BbgJSONUtil.getInt(jo, "payMethod", 0);
		total=BbgJSONUtil.getInt(jo, "total", 0);
		timeExpe=BbgJSONUtil.getString(jo, "timeExpe");
		addr=BbgJSONUtil.getString(jo, "addr");
		remark=BbgJSONUtil.getString(jo, "remark");
		courMethod=BbgJSONUtil.getInt(jo, "courMethod", 0);
		freight=BbgJSONUtil.getInt(jo, "freight");
		actTotal=BbgJSONUtil.getInt(jo, "actTotal");
		tag=BbgJSONUtil.getInt(jo, "tag", 0);
		
		// The goods array is sized from the JSON array and filled by index, so goodsList keeps the
		// server's order.
		JSONArray jaGoods=BbgJSONUtil.getJSONArray(jo, "goodsList");
		goodsList=new OrderGoodsBean[jaGoods.length()];
		for (int i=0; i<goodsList.length; i++)
			goodsList[i]=new OrderGoodsBean(BbgJSONUtil.getJSONObjectAt(jaGoods, i));
	}
	
	public OrderGoodsBean[] getGoodsList()
	{
		return goodsList;
	}
	
	public String getSn()
	{
		return sn;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public long getOrderTime()
	{
		return orderTime;
	}
	
	public String getTimeExpe()
	{
		return timeExpe;
	}
	
	@Override
	public String getTel()
	{
		return tel;
	}

	public String getName()
	{
		return name;
	}
	
	public String getAddr()
	{
		return addr;
	}
	
	public int getPayMethod()
	{
		return payMethod;
	}
	
	public int getCourMethod()
	{
		return courMethod;
	}
	
	public int getTotal()
	{
		return total;
	}
	
	public Integer getFreight()
	{
		return freight;
	}
	
	public Integer getActTotal()
	{
		return actTotal;
	}
	
	public String getRemark()
	{
		return remark;
	}
	
	public int getTag()
	{
		return tag;
	}
	
	/**
	 * Maps status to a label resource; new and seen orders share one label, and any status not
	 * listed returns the common module's empty string resource.
	 */
	public int getStatusResId()
	{
		switch (status)
		{
		case OrderStatusNew.ORDER_STATUS_NEW:
		case OrderStatusNew.ORDER_STATUS_SAW:
			return R.string.order_status_new;
		case OrderStatusNew.ORDER_STATUS_SHOP_ACCEPT:
			return R.string.order_status_accept;
		case OrderStatusNew.ORDER_STATUS_SHOP_HAND_OUT:
			return R.string.order_status_handout;
		// A sent order is labelled by courier method: third-party, ELE and DADA each have their
		// own label, and any other method falls back to the ELE accepted label.
		case OrderStatusNew.ORDER_STATUS_SEND:
		{
			//按配送方式区分
			switch (courMethod)
			{
			case CourMethod.THIRD:
				return R.string.order_status_third_send;
			case CourMethod.ELE:
				return R.string.order_status_ele_send;
			case CourMethod.DADA:
				return R.string.order_status_dada_send;
			default:
				return R.string.order_status_ele_accept;
			}
		}
		case OrderStatusNew.ORDER_STATUS_COUR_ORDER:
			return R.string.order_status_cour_accept;
		case OrderStatusNew.ORDER_STATUS_COUR_GOODS:
			return R.string.order_status_cour_got_goods;
		// A courier timeout has its own label only for DADA; other methods show the DADA error
		// label, which both goods-back states also use.
		case OrderStatusNew.ORDER_STATUS_COUR_OUT_TIME:
		{
			switch (courMethod)
			{
			case CourMethod.DADA:
				return R.string.order_status_dada_out_time;
			default:
				return R.string.order_status_dada_error;
			}
		}
		case OrderStatusNew.ORDER_STATUS_ELE_ACCEPT:
			return R.string.order_status_ele_accept;
		case OrderStatusNew.ORDER_STATUS_ELE_DISPATCH:
			return R.string.order_status_ele_dispatch;
		case OrderStatusNew.ORDER_STATUS_DADA_GOODS_BACK:
		case OrderStatusNew.ORDER_STATUS_DADA_GOODS_BACK_FINISH:
			return R.string.order_status_dada_error;
		case OrderStatusNew.ORDER_STATUS_ERROR_ELE:
			return R.string.order_status_ele_error;
		case OrderStatusNew.ORDER_STATUS_COUR_FINISH:
			return R.string.order_status_cour_finish;
		case OrderStatusNew.ORDER_STATUS_GOT_GOODS:
			return R.string.order_status_got_goods;
		case OrderStatusNew.ORDER_STATUS_CANCEL_SECCESS:
			return R.string.order_status_cancel_suc;
		default:
			return com.seldevan.common.R.string.empty;
		}
	}
}
