/*
 * Holds the process-wide singletons that common code reaches through static getters, all set in
 * onCreate before the stored login is loaded.
 */
package com.seldevan.common.util;

import android.app.Application;

/**
 * Common application base. onCreate keeps the app's config and the application where common code
 * reaches them, opens the preferences and the account store, and loads the stored login if any.
 */
public abstract class BbgApplication extends Application {

    private static BbgApplication _app;
    private static BbgConfigCommon _config;
    private static SharedPrefBase _sp;
    private static DBAccountBase _dbAccount;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run by the calls below can already reach getIns().
        _app = this;
        _config = getBbgConfig();
        // Preferences come before the account store, since initMain reads the stored login's row
        // ids from them.
        _sp = _config.initSharedPref(this);
        _dbAccount = _config.initDBAccount(this);
        // The constructor above must not load the account (DBAccount sets its fields after it).
        _dbAccount.initMain();
    }

    protected abstract BbgConfigCommon getBbgConfig();

    public static BbgApplication getIns() {
        return _app;
    }

    public static BbgConfigCommon getConfig() {
        return _config;
    }

    public static DBAccountBase getDBAccount() {
        return _dbAccount;
    }

    static SharedPrefBase getSharedPref() {
        return _sp;
    }
}
