package com.seldevan.mall.app;

import com.seldevan.common.R;

public final class UtilsBbg extends BbgConfig {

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
    return "http://shop.market.example";
  }

	@Override
	public String getDomainName() {
		return "http://www.market.example";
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
    return "http://ossd.market.example/";
  }

  @Override
  public String getApkServer() {
    // Unlike the other configs, the OSS and APK servers are separate hosts here.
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
