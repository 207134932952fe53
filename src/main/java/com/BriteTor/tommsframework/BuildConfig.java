package com.BriteTor.tommsframework;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

  public static final boolean SUPPORT_MPS64 = true;
  
  public static final boolean ENABLE_LOG = false;
  
  public static final boolean USE_SPEEX_JITTER = true;

  public static final String LIBRARY_PACKAGE_NAME = "com.BriteTor.tommsframework";
  
  public final static boolean DEBUG = false;
  public final static boolean TWO_D_SEG = false;

  public static final String BUILD_TYPE = "release";
  
  public static final String FLAVOR = "tomms";

  public static final boolean OPENCV = false;
}
