package com.daltetec.com.xichuangzhu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.daltetec.xichuangzhu.lean";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xcz";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "3.0.7";
}
