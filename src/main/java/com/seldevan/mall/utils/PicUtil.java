/*
 * Fetches pictures for display. getPic builds a picture's URL and hands it to AsynImageLoader,
 * whose worker calls getbitmapAndwrite. That method downloads the whole body into memory, decodes
 * it, and writes the same bytes to the disk cache the loader reads on later requests.
 */
package com.seldevan.mall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.seldevan.mall.app.AppContext;
import com.bianbiangou.mall.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载与显示
 */
public final class PicUtil {
	private static final String TAG = "PicUtil";

	private PicUtil() {
	}

	/**
	 * Shows a remote picture (by name) in iv through the loader. The picture lives under the OSS
	 * base plus "s/", as ShopCataAdapter builds it; host names the picture's server group, which
	 * the configured OSS base already covers.
	 */
	public static void getPic(Context c, String pic, ImageView iv, AsynImageLoader loader, String host) {
		// No slash is put between the OSS base and s/, so for base B and picture a.jpg the URL is
		// B + s/a.jpg.
		String url = new StringBuilder(AppContext.config.getUrlOss()).append("s/").append(pic).toString();
		loader.showImageAsyn(iv, url, R.drawable.avatar_default);
	}

	/**
	 * Runs on AsynImageLoader's worker thread. Downloads url, writes it to the file
	 * AsynImageLoader.loadImageAsyn reads back (storage root + CACHE_DIR + big + file name) and
	 * returns the bitmap, or null when the download or decoding fails.
	 */
	public static Bitmap getbitmapAndwrite(String url, String big) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 10 seconds; a timeout throws into the
			// outer catch, which returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = is.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
			} finally {
				is.close();
				conn.disconnect();
			}
			byte[] bytes = bos.toByteArray();
			Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			// Undecodable bytes return before the cache write, so no unreadable file is stored.
			if (bm == null) {
				return null;
			}
			// A failed write only loses the disk cache; the bitmap is still returned.
			try {
				File file = new File(Environment.getExternalStorageDirectory().getCanonicalPath()
						+ AsynImageLoader.CACHE_DIR + big + FileUtil.getFileName(url));
				// Creates the cache folders on first use. The file name is the URL's last segment,
				// so two URLs ending in the same name share one file.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				Log.i(TAG, "cache write failed: " + e.getMessage());
			}
			return bm;
		} catch (Exception e) {
			Log.i(TAG, "load failed: " + url + " " + e.getMessage());
			return null;
		}
	}
}
