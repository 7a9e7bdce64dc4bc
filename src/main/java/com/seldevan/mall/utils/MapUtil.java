/*
 * Singleton that turns payment method codes into display strings from the Resources passed to
 * setResources, so that must be called before either getter. getPaymethod treats PAYMETHOD_OFFLINE
 * as a flag. On its own it yields the cash string. Combined with another method, it yields the
 * pre-offline prefix followed by the online name of the remaining bits.
 */
package com.seldevan.mall.utils;

import android.content.res.Resources;

import com.seldevan.mall.app.MyUtils;
import com.seldevan.mall.constants.PayMethod;
import com.bianbiangou.mall.R;

public final class MapUtil {
	private static MapUtil mapUtil = new MapUtil();

	private MapUtil() {

	}
	public void setResources(Resources res){
		_resources=res;
	}
	private Resources _resources;

	public static MapUtil getIns() {
		return mapUtil;
	}


	/**
	 * Matches one code exactly, and unknown codes or combinations that match no single case give
	 * an empty string.
	 */
	public String getPayMethodOnline(int pay_method) {
		String str;
		switch (pay_method) {
			case PayMethod.PAYMETHOD_OFFLINE:{
				str=_resources.getString(R.string.pay_method_offline);
				break;
			}
			case PayMethod.PAYMETHOD_ZHIFUBAO:{
				str=_resources.getString(R.string.pay_method_ali);
				break;
			}
			case PayMethod.PAYMETHOD_WECHAT:{
				str=_resources.getString(R.string.pay_method_wechat);
				break;
			}
			case PayMethod.PAYMETHOD_YINLIAN:{
				str=_resources.getString(R.string.pay_method_yinlian);
				break;
			}
			case PayMethod.PAYMETHOD_BBG:{
				str=_resources.getString(R.string.pay_method_bbg);
				break;
			}
			case PayMethod.PAYMETHOD_SELF:{
				str=_resources.getString(R.string.pay_method_self);
				break;
			}
			case PayMethod.PAYMETHOD_CARD:{
				str=_resources.getString(R.string.pay_method_card);
				break;
			}
			case PayMethod.PAYMETHOD_ORG_BUY:{
				str=_resources.getString(R.string.pay_method_org_buy);
				break;
			}
			default:
				str = "";
				break;
		}
		return str;
	}

	public  CharSequence getPaymethod(int payMethod) {
		if (MyUtils.and(payMethod, PayMethod.PAYMETHOD_OFFLINE)){
			if(payMethod==PayMethod.PAYMETHOD_OFFLINE){
				return _resources.getString(R.string.pay_method_cash);
			}else{
				// Clearing the offline bit leaves the other method, so a code of PAYMETHOD_OFFLINE
				// | PAYMETHOD_WECHAT gives the prefix followed by the wechat name.
				return new StringBuilder(_resources.getString(R.string.pay_method_pre_offline))
						.append( getPayMethodOnline(payMethod & ~PayMethod.PAYMETHOD_OFFLINE));
			}
		}else return getPayMethodOnline(payMethod);
	}
	
	
}
