/*
 * Settings for a development server at a fixed local network address. The production flag is off,
 * and every host, OSS and APK address is derived from getIp. The APK prefix is test and the host
 * id is -1.
 */
package com.seldevan.mall.app;

import com.seldevan.common.R;

public final class UtilsLocal extends BbgConfig {

  @Override
  public boolean isProd() {
    return false;
  }

  @Override
  public boolean isNormal() {
    return true;
  }

  @Override
  public String getIp() {
    return "http://192.168.31.106:8080";
  }

	@Override
	public String getDomainName() {
		return getIp();
	}

	@Override
  public String getIpBbg() {
		return getIp();
	}

  @Override
  public String getJpushAlias(Long sid) {
    // The alias is am plus the id, so 12 gives am12, unlike m12 from UtilsBbg.
    return "am" + sid;
  }

  /**
   * Computed once at construction from this class's own getIp.
   */
  private final String urlOss = new StringBuilder(getIp())
      .append("/f/")
      .toString();

  @Override
  public String getUrlOss() {
    return urlOss;
  }

  @Override
  public String getApkServer() {
    return urlOss;
  }

  @Override
  public String getApkPre() {
    return "test";
  }

  @Override
  public int getServerName() {
    return R.string.v_local;
  }

  @Override
  public short getHostId() {
    return -1;
  }

  @Override
  public long ruleEffectiveDate() {
    return 1772875305452L;
  }
}
