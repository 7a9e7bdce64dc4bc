/*
 * Declares a single contract: implementers expose a display name through getName.
 */
package com.seldevan.mall.bean;

public interface BaseSn {
	String getName();
}
