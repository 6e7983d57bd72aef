package br.com.belrenex.taxi.drivermachine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.belrenex.taxi.drivermachine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 502;
  public static final String VERSION_NAME = "10.17";
  // Fields from build type: release
  public static final String BUILD_URL = "";
}
