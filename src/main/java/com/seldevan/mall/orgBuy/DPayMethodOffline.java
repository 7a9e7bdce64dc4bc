/*
 * Shows a dialog listing five payment methods as soon as it is constructed and reports the pick
 * through OnPayMethodChecked. Nothing is reported when the dialog is dismissed without a choice.
 */
package com.seldevan.mall.orgBuy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.seldevan.mall.constants.PayMethod;
import com.bianbiangou.mall.R;

/**当区域代理帮商户点击充值或者结算时会弹出*/
public class DPayMethodOffline implements PayMethod
{
	public DPayMethodOffline(Context mContext, final OnPayMethodChecked onPayMethodChecked)
	{
		Resources resources=mContext.getResources();
		CharSequence[] items={resources.getString(R.string.pay_method_cash), resources.getString(R.string.pay_method_transfer),
				resources.getString(R.string.pay_method_wechat), resources.getString(R.string.pay_method_ali),
				resources.getString(R.string.pay_method_self)};
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.sob_dt_pay_method)
		.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				int rsPayMethod;
				// The index follows the order of items: cash, transfer, WeChat, Alipay, self;
				// reordering one without the other pairs labels with the wrong codes.
				switch (which)
				{
				case 0:
					rsPayMethod=PAYMETHOD_OFFLINE;
					break;
				case 1:
					rsPayMethod=PAYMETHOD_YINLIAN;
					break;
				case 2:
					rsPayMethod=PAYMETHOD_WECHAT;
					break;
				case 3:
					rsPayMethod=PAYMETHOD_ZHIFUBAO;
					break;
				case 4:
					rsPayMethod=PAYMETHOD_SELF;
					break;
				default:
					rsPayMethod=PAYMETHOD_OFFLINE;
				}
				onPayMethodChecked.onPayMethodChecked(rsPayMethod);
			}
		}).create().show();
	}
	
	public interface OnPayMethodChecked
	{
		void onPayMethodChecked(int payMethod);
	}
}
