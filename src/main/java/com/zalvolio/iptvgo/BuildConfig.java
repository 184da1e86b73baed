package com.zalvolio.iptvgo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvolio.iptvgo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2026.2.10";
  public static final int VERSION_CODE = 501;
}
