package com.seltetor.experience;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.seltetor.experience";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 1192;
  public static final String VERSION_NAME = "1.0.1192";
  public static final String API_ENDPOINT = "https://api.vendor.example/api";
  public static final String LAUNCHER_ENDPOINT = "http://launcher.example?i=api.vendor.example&p=H&u=http://downloads.vendor.example/app/App_Launcher.tr&g=YOUR_GAME_ID&n=Example+Experience";
}
