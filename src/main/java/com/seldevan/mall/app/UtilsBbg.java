/*
 * Default server settings. Each host address reads the bbg.server system property and falls back
 * to a fixed address, while getApkServer ignores the property.
 */
package com.seldevan.mall.app;

import com.seldevan.common.R;

public final class UtilsBbg extends BbgConfig {

  /** 系统属性：设置后（如 http://127.0.0.1:8080）服务器、文件和域名地址都指向它 */
  public static final String SERVER = "bbg.server";

  @Override
  public boolean isProd() {
    return true;
  }

  @Override
  public boolean isNormal() {
    return true;
  }

  @Override
  public String getIp() {
    return System.getProperty(SERVER, "http://shop.market.example");
  }

	@Override
	public String getDomainName() {
		return System.getProperty(SERVER, "http://www.market.example");
	}

	@Override
  public String getIpBbg() {
		return getIp();
	}

  @Override
  public String getJpushAlias(Long sid) {
    return "m" + sid;
  }

  @Override
  public String getUrlOss() {
    // A trailing slash is appended even when the property is set.
    return System.getProperty(SERVER, "http://ossd.market.example") + "/";
  }

  @Override
  public String getApkServer() {
    return new StringBuilder("http://f.market.example/")
        .append("f/")
        .toString();
  }

  @Override
  public String getApkPre() {
    return "official";
  }

  @Override
  public int getServerName() {
    return R.string.v_bbg;
  }

  @Override
  public short getHostId() {
    return 0;
  }

  @Override
  public long ruleEffectiveDate() {
    return 1772875305452L;
  }
}
