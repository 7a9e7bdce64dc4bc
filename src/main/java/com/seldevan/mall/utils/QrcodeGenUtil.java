/*
 * Lazily created singleton for QR codes. createQRCode draws any non-empty text as a QR bitmap with
 * ZXing. getQrcodePre asks the server for the code of a given type and turns it into a link with
 * getLinkBindInWx. When the response carries a fileWx value, the link goes to the callback;
 * otherwise a copy-link dialog is shown and the callback is not called.
 */
package com.seldevan.mall.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.app.DBAccount;
import com.seldevan.mall.app.MyUtils;
import com.bianbiangou.mall.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONObject;

public final class QrcodeGenUtil {
	private static QrcodeGenUtil ins;

	private DBAccount _dbAccount = DBAccount.getIns();

	private QrcodeGenUtil() {

	}

	public static QrcodeGenUtil getIns() {
		if (ins == null) {
			ins = new QrcodeGenUtil();
		}
		return ins;
	}

	/**
	 * Returns null for null or empty content. size is passed as both the requested width and
	 * height, and the bitmap takes the matrix's own dimensions.
	 */
	public Bitmap createQRCode(String content, int size) throws WriterException {
		if (content == null || content.equals(""))
			return null;
		BitMatrix bitMatrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.QR_CODE, size, size);
		int width = bitMatrix.getWidth();
		int height = bitMatrix.getHeight();
		// Unset entries stay 0, which in ARGB_8888 is fully transparent, so only the set modules
		// show, as opaque black.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (bitMatrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return bitmap;
	}

	public interface Callback {
		public void suc(String linkUrl);
	}

	public void getQrcodePre(Context mContext, final char type,
			final Callback callback) {
		rqGetRqcodec(mContext, type, callback);
	}

	/**
	 * Appends the type character and the code to a fixed base, so type 'x' with code c gives a
	 * link ending in x.htm?c.
	 */
	public String getLinkBindInWx(char type, String qrcode) {
		return new StringBuilder("http://a.shop.example/a/")
		.append(type).append(".htm?").append(qrcode).toString();
	}

	private void rqGetRqcodec(final Context mContext, final char type,
			final Callback callback) {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {

			@Override
			public void response(final JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONObject _data = BbgJSONUtil.getJSONObject(jo, "data");
					String qrcode = BbgJSONUtil.getString(_data, "code");
					String fileWx = BbgJSONUtil.getString(_data, "fileWx");
					if (fileWx != null) {
						callback.suc( getLinkBindInWx(type,qrcode));
					} else {
						showDialogQrcodeNotBindWx(mContext,
								getLinkBindInWx(type,qrcode));
					}
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				// fk carries the wxid of the shared BeanMall.
				return new StringBuilder("qrcode/getQrcode")
						.append("?type=").append(type).append("&fk=")
						.append(BeanMall.getIns().getWxid());
			}
		});
	}

	private void showDialogQrcodeNotBindWx(Context mContext,
			String urlBindInWx) {
		MyUtils.showDialogCopyLink(mContext, R.string.qrcode_dm_not_bind_wx, urlBindInWx);
	}
}
