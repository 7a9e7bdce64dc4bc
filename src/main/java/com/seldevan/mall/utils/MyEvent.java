/*
 * Distinct one-letter string constants that other code can compare to tell these events apart.
 */
package com.seldevan.mall.utils;

public final class MyEvent {
	public static final String EVENT_USER_NAME="A";
	public static final String EVENT_SHOP_NAME="B";
	public static final String EVENT_SHOP_STATUS="C";
	
	public static final String EVENT_GOODS_CLASSIFY_ADD="H";
	public static final String EVENT_GOODS_CLASSIFY_MODIFY="I";
}
