/*
 * Builds request URLs from a key. The first call loads assets/url.properties into a static
 * Properties, and later calls reuse it. Every call prefixes the server address configured at that
 * moment.
 */
package com.seldevan.mall.utils;

import android.content.Context;

import com.seldevan.mall.app.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 接口地址：assets/url.properties 中每行 key=path（path 不以 / 开头），拼在配置的服务器地址后。
 */
public final class MyProperUtil {
	private static Properties urls;

	private MyProperUtil() {
	}

	/**
	 * Full URL for key: AppContext.config.getIp() + "/" + the path the file gives for it. The file
	 * is read once, on the first call.
	 */
	public static String getUrl(Context c, String key) {
		if (urls == null) {
			Properties p = new Properties();
			try {
				InputStream is = c.getAssets().open("url.properties");
				try {
					p.load(is);
				} finally {
					is.close();
				}
			} catch (IOException e) {
				// A read failure leaves urls null, so the next call tries the file again.
				throw new IllegalStateException("assets/url.properties", e);
			}
			urls = p;
		}
		return AppContext.config.getIp() + "/" + urls.getProperty(key);
	}
}
