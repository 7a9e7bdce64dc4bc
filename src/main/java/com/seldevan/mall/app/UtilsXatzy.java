/*
 * Supplies fixed settings for one deployment by overriding UtilBaseInner: a server address with
 * port, a web domain, an 'em' alias prefix, a 'xatzy' APK prefix and host id 4. Every other
 * setting is inherited.
 */
package com.seldevan.mall.app;

import com.bianbiangou.mall.R;

public final class UtilsXatzy extends UtilBaseInner {

    @Override
    public long ruleEffectiveDate() {
        return 1772875305452L;
    }

    @Override
    public String getIp() {
        return "http://203.0.113.40:8093";
    }

    @Override
    public String getDomainName() {
        return "http://order.campus-e.example:8093";
    }

    @Override
    public String getJpushAlias(Long sid) {
        // String concatenation turns a null sid into the text 'emnull'.
        return "em" + sid;
    }

    @Override
    public String getApkPre() {
        return "xatzy";
    }

    @Override
    public int getServerName() {
        return R.string.v_xatzy;
    }

    @Override
    public short getHostId() {
        return 4;
    }

}
