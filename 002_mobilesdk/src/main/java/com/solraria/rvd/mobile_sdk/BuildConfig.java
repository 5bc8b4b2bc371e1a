package com.solraria.rvd.mobile_sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solraria.rvd.mobile_sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 11340;
  public static final String VERSION_NAME = "1.13.4#F10F42F6A1";
}
