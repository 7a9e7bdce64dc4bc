/*
 * Gives each local DAO a writable handle to the app's database, opened in its constructor through
 * the config's helper.
 */
package com.seldevan.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the local DAOs: dbm is the app's database, opened through the config's helper.
 */
public abstract class DBBase {

    protected SQLiteDatabase dbm;

    protected DBBase(Context context) {
        BbgConfigCommon config = BbgApplication.getConfig();
        dbm = config.getDbHelper(context, config.getAppNameEn()).getWritableDatabase();
    }
}
