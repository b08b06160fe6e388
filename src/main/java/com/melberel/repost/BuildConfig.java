package com.melberel.repost;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melberel.repost";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "repost";
  public static final int VERSION_CODE = 155;
  public static final String VERSION_NAME = "6.4.1";
}
