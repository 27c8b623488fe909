package com.jh352160.basic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.jh352160.basic";
  public static final String BUILD_TYPE = "release";
  public static final String HOST = "https://api.example";
  public static final String IS_DEV = "0";
}
