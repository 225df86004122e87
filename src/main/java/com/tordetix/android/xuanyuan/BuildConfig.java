package com.tordetix.android.xuanyuan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.tordetix.android.xuanyuan";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 64;
    public static final String VERSION_NAME = "6.0";
}
