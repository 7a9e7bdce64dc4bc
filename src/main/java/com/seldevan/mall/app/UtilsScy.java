/*
 * Server settings for a second fixed host on port 8081. The flags, getIpBbg and the /f/ file
 * addresses come from UtilBaseInner; the rest is fixed here, with the dm alias prefix and host id
 * 3.
 */
package com.seldevan.mall.app;

import com.bianbiangou.mall.R;

public final class UtilsScy extends UtilBaseInner {

  @Override
  public String getIp() {
    return "http://203.0.113.10:8081";
  }

	@Override
	public String getDomainName() {
		return "http://partner.example:8081";
	}

  @Override
  public String getJpushAlias(Long sid) {
    return "dm" + sid;
  }

  @Override
  public String getApkPre() {
    return "scy";
  }

  @Override
  public int getServerName() {
    return R.string.v_scy;
  }

  @Override
  public short getHostId() {
    return 3;
  }

  @Override
  public long ruleEffectiveDate() {
    return 1772875305452L;
  }
}
