package com.briredex.vrmoverlay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.briredex.vrmoverlay.v03";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2.4-cn-release";
  public static final int VERSION_CODE = 184;
  public static final String BMOB_APP_ID = "YOUR_BMOB_APP_ID";
  public static final String BMOB_REST_API_KEY = "YOUR_BMOB_REST_API_KEY";
  public static final String BMOB_API_BASE = "https://api.codenow.cn/1/classes/";
}
