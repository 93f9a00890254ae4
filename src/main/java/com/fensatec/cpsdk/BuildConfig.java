package com.fensatec.cpsdk;

/**
 * 编译配置，不可修改。
 */
public final class BuildConfig {
    public final static String FN_SDK_VERSION = "3.2";
    public final static String FN_SDK_VERSION_CODE = "302";
    public final static String FN_SDK_VERSION_DATE = "20251223";

    public final static String LIBRARY_PACKAGE_NAME = "com.fensatec.cpsdk";
    public final static boolean DEBUG = false;
    public final static String BUILD_TYPE = "release";
}
