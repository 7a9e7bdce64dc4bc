/*
 * Supplies fixed settings for one deployment by overriding UtilBaseInner: a server address with
 * port, a web domain, a 'cm' alias prefix, a 'xiyi' APK prefix and host id 2. Every other setting
 * is inherited.
 */
package com.seldevan.mall.app;

import com.bianbiangou.mall.R;

public final class UtilsXiyi extends UtilBaseInner {

    @Override
    public long ruleEffectiveDate() {
        return 1772875305452L;
    }

    @Override
    public String getIp() {
        return "http://203.0.113.30:8800";
    }

    @Override
    public String getDomainName() {
        return "http://card.campus-c.example:8800";
    }

    @Override
    public String getJpushAlias(Long sid) {
        // String concatenation turns a null sid into the text 'cmnull'.
        return "cm" + sid;
    }

    @Override
    public String getApkPre() {
        return "xiyi";
    }

    @Override
    public int getServerName() {
        return R.string.v_xiyi;
    }

    @Override
    public short getHostId() {
        return 2;
    }

}
