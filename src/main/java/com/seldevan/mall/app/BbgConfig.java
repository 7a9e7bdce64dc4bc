/*
 * Adapts the shared BbgConfigCommon contract to the merchant app. It returns fixed values for the
 * server term, the app names, the FileProvider authority, the course list, the video link and the
 * ICP number. Values that depend on the environment, such as the OSS address, the server IP, the
 * server name and the APK prefix, are left abstract for a subclass like UtilsBbg. The factory
 * hooks give the base code this app's DBHelper, SharedPref, BeanMall, DBAccount and login
 * activity. Almost every concrete method is final, so a subclass can only fill in the abstract
 * ones.
 */
package com.seldevan.mall.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldevan.common.course.BeanCourse;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.mall.activity.ActLogin;
import com.bianbiangou.mall.R;

public abstract class BbgConfig extends BbgConfigCommon {

    /**
     * 当前子系统call服务器的term
     */
    @Override
    public final byte getTerm() {
        return 35;  //商户
    }

    /**
     * 当前APP名称
     */
    @Override
    public final int getAppName() {
        return R.string.app_name;
    }

    /**
     * 英文版本名称
     */
    @Override
    public final String getAppNameEn() {
        return "BbgMall";
    }

    /**
     * 英文版本名称
     * 用于文件路径名称
     */
    @Override
    public final String getAppNameEnOld() {
        return "bbgmall";
    }

    /**
     * FileProvider的authorities属性
     */
    @Override
    public final String getFileProvider() {
        return "com.bianbiangou.mall.FileProvider";
    }


    @Override
    public final BeanCourse[] getCourse() {
        // A zero-length array rather than null, so callers can loop over it without a null check
        // and find no courses.
        return new BeanCourse[0];
    }

    @Override
    public final String getVideoUrl(int index) {
        String baseUrl = "https://www.shop.example";
        // Only index 0 maps to its own article link; any other index falls through and returns the
        // base address.
        switch (index) {
            case 0:
                baseUrl = "https://mp.weixin.qq.com/s?__biz=MzAwODYxNTYwNw==&mid=2648062895&idx=1&sn=eb0257ac091eea46373bc7732269267c&chksm=834eb877b43931612503f680c7fecdcf6b5310ea8a50da2dcdb21e6a364cb2846e39f824026b#rd";
                break;
        }
        return baseUrl;
    }


    @Override
    public final void loginOut(Activity mContext){
        // The uid of the ended login must not reach the next one (ActLogin: 0 leads to ActRegist).
        AppContext.uid = 0;
        super.loginOut(mContext);
    }

    /**
     * APK 图片文件名称前缀数字
     */
    @Override
    public abstract String getApkPre();

    /**
     * 是否是在正式环境中使用,而非自动测试环境
     */
    public abstract boolean isNormal();

    /**
     * 发布的正式阿里云地址
     */
    @Override
    public abstract String getUrlOss();

    /**
     * 服务器IP地址
     */
    public abstract String getIpBbg();

    /**
     * 服务器名称
     */
    @Override
    public abstract int getServerName();

    /**
     * ICP主账号
     */
    @Override
    protected final byte getIcpNum() {
        return 6;
    }

    public abstract String getJpushAlias(Long id);

    @Override
    protected final SQLiteOpenHelper getDbHelper(Context context, String name) {
        return DBHelper.getInstance(context, name);
    }

    @Override
    protected final SharedPref initSharedPref(Application mContext) {
        return SharedPref.initSharedPref(mContext);
    }

    @Override
    public final BeanMall getMainDO() {
        // Returns the same BeanMall singleton that DBAccount holds, so the base code and the
        // account layer work on one object.
        return BeanMall.getIns();
    }

    @Override
    protected final DBAccount initDBAccount(Application mContext) {
        // Each call builds a new DBAccount and replaces the one that DBAccount.getIns returns.
        return DBAccount.initDBAccount(mContext);
    }

    @Override
    public final Class<?> getActLogin() {
        return ActLogin.class;
    }
}
