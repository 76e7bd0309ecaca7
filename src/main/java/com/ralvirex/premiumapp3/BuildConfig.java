package com.ralvirex.premiumapp3;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.example.taxibooker.fleet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jenkins";
  public static final int VERSION_CODE = 169698;
  public static final String VERSION_NAME = "34.6.19.14698";
  public static final String CLIENT_API_APPLICATION_ID = "YOUR_CLIENT_API_APPLICATION_ID";
  public static final boolean BETA;
  public static final String FLEET_ID;
  public static final String AGENT_ID;
  public static final String HTTP_SCHEME;
  public static final String TOKEN;
  public static final String TARGET_HOST_2;
  public static final String TARGET_HOST;
  static {
    BETA = false;
    FLEET_ID = "74613";
    AGENT_ID = "34613";
    HTTP_SCHEME = "https";
    TOKEN = "";
    TARGET_HOST_2 = "apigw.taxiapi.example";
    TARGET_HOST = "papp.taxiapi.example";
  }
}
