/*
 * Shared base that fixes both flags, takes getIpBbg from a fresh UtilsBbg, and serves OSS and APK
 * files from getIp plus /f/.
 */
package com.seldevan.mall.app;

public abstract class UtilBaseInner extends BbgConfig {

	@Override
  public boolean isProd() {
    return true;
  }

  @Override
  public boolean isNormal() {
    return false;
  }

	@Override
  public String getIpBbg() {
    return new UtilsBbg().getIpBbg();
  }

  /**
   * Built during construction, so a subclass's getIp must return without using that subclass's own
   * fields.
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
}
