package com.telvinor.android;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.vietnammm.android";
    public static final String BUILD_TYPE = "release";
    public static final String COUNTRY_CODE = "VN";
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_URL = false;
    public static final String FLAVOR = "vietnammm_com";
    public static final boolean IS_LIVE = true;
    public static final int VERSION_CODE = 370;
    public static final String VERSION_NAME = "4.23.3";
}
