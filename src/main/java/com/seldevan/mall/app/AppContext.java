/*
 * Holds the app-wide constants and the single config instance, which BbgShopApplication hands to
 * the base application. uid is the only mutable value, and BbgConfig.loginOut resets it to 0.
 * DAY_LENGTH works out to 24 × 60 × 60 × 1000 = 86,400,000 ms. Making the last factor a long makes
 * that last multiplication a long one.
 */
package com.seldevan.mall.app;

import android.os.Environment;

/**
 * BbgConfig配置：UtilsBbg中填写BbgConfig中抽象方法的实现
 */
public final class AppContext {
    /**
     * Created once when the class loads. Every caller gets this same UtilsBbg object.
     */
    public static final BbgConfig config = new UtilsBbg();

    /**
     * 服务器的重复请求次数
     */
    public static final int NET_REQUEST_MAX_COUNT = 3;
    /**
     * 第一次和第二次服务器的请求中间间隔初始值
     */
    public static final int NET_REQUEST_DELAY = 10;

    /**
     * 长整型一天的长度
     */
    public static final long DAY_LENGTH = 24 * 60 * 60 * 1000L;


    /**
     * 网络请求认证码的键
     */
    public static final String CERCODEKEY = "bbg-cercode";

    public static final String CERCODEVALUE = "YOUR_CERCODE_VALUE";

    /**
     * 各个界面跳转中返回值时重新登录
     */
    public static final int RESULT_CODE_SWITCH_ACCOUNT = -10;
    /**
     * 无网络时错误信息码
     */
    public static final int CODE_NO_NET = -800;

    /**
     * 当前用户的uid
     */
    public static long uid;

    /**
     * 文件缓存路径，与项目名称相关，在此集中编辑
     */
    public static final String BASE_LOCAL_PATH= Environment.getExternalStorageDirectory() + "/bbgmall/";

    public static final Integer RQ_TYPE = 1;

    public static final Integer ORG_TYPE =10;
}
