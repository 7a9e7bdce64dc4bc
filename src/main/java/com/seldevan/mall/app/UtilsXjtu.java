/*
 * Supplies fixed settings for one deployment by overriding UtilBaseInner: a server address without
 * port, a web domain, a 'bm' alias prefix, a 'xjtu' APK prefix and host id 1. Every other setting
 * is inherited.
 */
package com.seldevan.mall.app;

import com.bianbiangou.mall.R;

public final class UtilsXjtu extends UtilBaseInner {

    @Override
    public long ruleEffectiveDate() {
        return 1772875305452L;
    }

    @Override
    public String getIp() {
        return "http://203.0.113.20";
    }

    @Override
    public String getDomainName() {
        return "http://campus-b.mall.example";
    }

    @Override
    public String getJpushAlias(Long sid) {
        // String concatenation turns a null sid into the text 'bmnull'.
        return "bm" + sid;
    }

    @Override
    public String getApkPre() {
        return "xjtu";
    }

    @Override
    public int getServerName() {
        return R.string.v_xjtu;
    }

    @Override
    public short getHostId() {
        return 1;
    }
}
