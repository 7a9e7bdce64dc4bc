/*
 * initSharedPref stores a new instance in a static field, replacing any earlier one; getIns
 * returns it, or null before init runs.
 */
package com.seldevan.mall.app;

import android.content.Context;

import com.seldevan.common.util.SharedPrefBase;

public final class SharedPref extends SharedPrefBase {

  private static SharedPref util = null;

  private SharedPref(Context mContext) {
    super(mContext);
  }

  static SharedPref initSharedPref(Context mContext) {
    util = new SharedPref(mContext);
    return util;
  }

  public static SharedPref getIns() {
    return util;
  }
}
