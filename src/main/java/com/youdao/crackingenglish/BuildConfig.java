package com.youdao.crackingenglish;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.youdao.crackingenglish";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 1000000;
  public static final String VERSION_NAME = "1.0.0";
  public static final String PACKAGE_BUILD_REVISION = "4a8b5cf5cbe2ff54f98393c721dc04c54b3feac3";
  public static final String PAGKAGE_BUILD_NUM = "61";
  public static final String PACKAGE_TIME = "2018/11/21 09:56:36";
}
