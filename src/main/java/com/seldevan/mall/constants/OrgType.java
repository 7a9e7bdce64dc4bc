/*
 * Byte organisation type codes, spaced out as 1, 10 and 20.
 */
package com.seldevan.mall.constants;

public interface OrgType {
	public final static byte ORG_TYPE_SHOP = 1;
	public final static byte ORG_TYPE_MALL = 10;
	public final static byte ORG_TYPE_COUR = 20;
}
