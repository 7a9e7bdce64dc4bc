/*
 * Distinct single-bit flag constants, 8, 16, 32 and 64, so several can be combined in one int.
 */
package com.seldevan.mall.shop;

public interface CourMethod {
	int SELF = 1 << 3;
	int THIRD = 1 << 4;
	int ELE = 1 << 5;
	int DADA = 1 << 6;

}
