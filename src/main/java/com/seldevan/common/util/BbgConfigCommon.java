/*
 * Abstract per-app configuration that common code reads through BbgApplication.getConfig(): server
 * address and host id, the term sent at login, factories for the database helper, preferences and
 * account store, the MainDO and the login screen class. Only loginOut has a body, tying the
 * account store, MainDO and login screen together.
 */
package com.seldevan.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldevan.common.course.BeanCourse;

/**
 * Settings of an app and of the server it uses. The constructor calls none of the getters, so
 * subclasses may set up their fields in theirs.
 */
public abstract class BbgConfigCommon {

    /**
     * 当前子系统call服务器的term
     */
    public abstract byte getTerm();

    /**
     * App name, a string resource.
     */
    public abstract int getAppName();

    public abstract String getAppNameEn();

    /**
     * Old English name, used in file paths.
     */
    public abstract String getAppNameEnOld();

    public abstract String getFileProvider();

    public abstract BeanCourse[] getCourse();

    public abstract String getVideoUrl(int index);

    /**
     * Ends the login (stored login, MainDO) and opens the login screen as a new task.
     */
    public void loginOut(Activity mContext) {
        // Stored login first, then MainDO back to id 0, so the login screen opened next shows its
        // form instead of signing in again at once.
        BbgApplication.getDBAccount().loginOut();
        getMainDO().loginOut();
        Intent it = new Intent(mContext, getActLogin());
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so back cannot return to a
        // signed-in screen.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(it);
        mContext.finish();
    }

    public abstract String getApkPre();

    /**
     * OSS base address, ending with "/".
     */
    public abstract String getUrlOss();

    /**
     * Server name, a string resource.
     */
    public abstract int getServerName();

    protected abstract byte getIcpNum();

    /**
     * DBBase calls this with getAppNameEn() as the name, so every DAO opens the same database.
     */
    protected abstract SQLiteOpenHelper getDbHelper(Context context, String dbName);

    protected abstract SharedPrefBase initSharedPref(Application mContext);

    public abstract MainDOBase getMainDO();

    protected abstract DBAccountBase initDBAccount(Application mContext);

    public abstract Class<?> getActLogin();

    public abstract boolean isProd();

    /**
     * Server address, without a trailing "/".
     */
    public abstract String getIp();

    public abstract String getDomainName();

    public abstract String getApkServer();

    public abstract short getHostId();

    public abstract long ruleEffectiveDate();
}
