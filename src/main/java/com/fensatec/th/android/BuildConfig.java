package com.fensatec.th.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fensatec.th.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 357;
  public static final String VERSION_NAME = "26.09.09";
}
