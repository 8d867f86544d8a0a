package io.github.sytabex.onemtjni;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  // Field from build type: Output
  @Deprecated
  public static final String APPLICATION_ID = "io.github.sytabex.onemtjni";
  public static final String BUILD_TYPE = "Output";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // Field from default config
  public static final String LIBRARY_PACKAGE_NAME = "io.github.sytabex.onemtjni";
}
