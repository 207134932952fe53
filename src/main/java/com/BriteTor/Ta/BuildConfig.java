package com.BriteTor.Ta;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.BriteTor.Ta";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tomms";
  public static final int VERSION_CODE = 209;
  public static final String VERSION_NAME = "1.0.198";
}
