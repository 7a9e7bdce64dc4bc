/*
 * Keeps the current login in the private preference file "bbg". setLogin writes both local ids in
 * one apply, the getters read them back as 0 when absent, and clearLogin removes both so the
 * getters return 0 again.
 */
package com.seldevan.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences. They hold the current login: the local ids (idloc) of its user and main
 * rows; 0 means none.
 */
public class SharedPrefBase {

    private final SharedPreferences _sp;

    protected SharedPrefBase(Context mContext) {
        _sp = mContext.getSharedPreferences("bbg", Context.MODE_PRIVATE);
    }

    final void setLogin(long uidloc, long didloc) {
        _sp.edit().putLong("uidloc", uidloc).putLong("didloc", didloc).apply();
    }

    final long getUidloc() {
        return _sp.getLong("uidloc", 0);
    }

    final long getDidloc() {
        return _sp.getLong("didloc", 0);
    }

    final void clearLogin() {
        _sp.edit().remove("uidloc").remove("didloc").apply();
    }
}
