package com.seldevan.common.util;

/**
 * Request paths shared by the apps, without a leading slash. Each app extends it with its own
 * paths.
 */
public class NetUrlBbg {
}
