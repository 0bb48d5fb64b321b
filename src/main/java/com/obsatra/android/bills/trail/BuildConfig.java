package com.obsatra.android.bills.trail;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.obsatra.android.bills.trail";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "v4.2";
    public static final int VERSION_CODE = 128;
}
