package com.ixtafen.color.crystal.tinting;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.poly.art.coloring.color.by.number";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlePlay";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "1.0.37";
  public static final Boolean APP_BETA = Boolean.FALSE;
  public static final Boolean APP_DEBUG = BuildConfig.APP_BETA;
  public static final String FILE_PROVIDER = "com.poly.art.coloring.color.by.number.provider";
  public static final String SDKX_PLUGIN_VERSION = "1.20.8";
}
