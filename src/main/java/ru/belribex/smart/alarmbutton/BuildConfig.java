package ru.belribex.smart.alarmbutton;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.belribex.smart.alarmbutton";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.51";
  public static final int VERSION_CODE = 25;
}
