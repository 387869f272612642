package com.valberex.architecture;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valberex.ampler";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ampler";
  public static final int VERSION_CODE = 203;
  public static final String VERSION_NAME = "1.12.9-20200722-7a9233a";
}
