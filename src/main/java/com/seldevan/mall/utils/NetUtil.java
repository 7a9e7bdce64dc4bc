/*
 * Lazily created singleton that loads mall data through NetBbg, putting the id of a BeanMall in
 * each request URL. getMallInfo stores the response's data object into the given beanMall and then
 * calls callback. getMallCata fills a list of shop categories on the given mall and then calls
 * handler. Both react only to a successful response; on failure no callback is made.
 */
package com.seldevan.mall.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.shop.BeanShopCata;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetUtil {
	private static NetUtil _netUtil;

	private NetUtil() {

	}

	private BeanMall mMall = BeanMall.getIns();

	public static NetUtil getInstance() {
		if (_netUtil == null) {
			_netUtil = new NetUtil();
		}
		return _netUtil;
	}

	public void getMallInfo(final BeanMall beanMall, final CallbackBbg callback) {
		// The id comes from the shared BeanMall.getIns() instance, while the result is written
		// into the beanMall argument.
		NetBbg.getBbgUi(new StringBuilder("mall/getMallInfo").append("?mid=")
				.append(mMall.getId()), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					beanMall.setInfo(BbgJSONUtil.getJSONObject((JSONObject) msg.obj, "data"));
					if (callback != null) {
						callback.suc(null);
					}
				}
			}
		});
	}

	public static void getMallCata(Context mContext,final BeanMall mMall,final HandlerSuc handler) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(final JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONArray array = JSONUtil.getJSONArray(jo, "data");
					List<BeanShopCata> _listC = new ArrayList<BeanShopCata>(array.length());
					// The list is attached before it is filled, and because it is the same object,
					// the mall sees the entries added below.
					mMall.setListShopCata(_listC);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							_listC.add(new BeanShopCata(JSONUtil.getJSONObjectAt(array, i)));
						}
					}
					handler.suc();
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("mall/get_shop_c").append("?mid=")
						.append(mMall.getId());
			}
		});
	}
	
	public interface HandlerSuc{
		public void suc();
	}
}
