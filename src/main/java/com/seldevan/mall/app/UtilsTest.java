/*
 * Supplies fixed settings for a non-production build by overriding UtilBaseInner: isProd false,
 * isNormal true, a constant server address and web domain, an 'am' alias prefix, a 'test' APK
 * prefix and host id 0.
 */
package com.seldevan.mall.app;

import com.seldevan.common.R;

public final class UtilsTest extends UtilBaseInner {

    private final String urlOss;

    public UtilsTest() {
        super();
        // Computed once, here in the constructor. getIp returns a constant, so getUrlOss always
        // gives that address followed by '/f/'.
        urlOss = getIp() + "/f/";
    }

    @Override
    public boolean isProd() {
        return false;
    }

    @Override
    public boolean isNormal() {
        return true;
    }

    @Override
    public long ruleEffectiveDate() {
        return 1772875305452L;
    }

    @Override
    public String getIp() {
        return "http://203.0.113.10:80";
    }

    @Override
    public String getDomainName() {
        return "http://test.mall.example";
    }

    @Override
    public String getIpBbg() {
        // Same host as getIp.
        return getIp();
    }

    @Override
    public String getJpushAlias(Long sid) {
        return "am" + sid;
    }

    @Override
    public String getUrlOss() {
        return urlOss;
    }

    @Override
    public String getApkPre() {
        return "test";
    }

    @Override
    public int getServerName() {
        return R.string.v_test;
    }

    @Override
    public short getHostId() {
        return 0;
    }
}
