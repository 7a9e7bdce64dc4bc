/*
 * Takes everything after the last '/'. A path ending in '/' gives an empty name, and null throws.
 */
package com.seldevan.mall.utils;

/**
 * 文件名、路径的小工具
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * Last segment of a path or URL, e.g. "http://h/f/s/a.jpg" gives "a.jpg". A path without "/"
	 * is returned as it is.
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
