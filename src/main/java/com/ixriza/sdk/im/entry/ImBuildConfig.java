/*
 * Compile-time build constants for the im.entry module in its release configuration. DEBUG is
 * false, and the version fields hold placeholder values.
 */
package com.ixriza.sdk.im.entry;

public final class ImBuildConfig {

  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";

  @Deprecated public static final String PACKAGE_NAME = "com.ixriza.sdk.im.entry";

  public static final String FLAVOR_TYPE = "";

  public static final String PACKAGE_NAME_DEPRECATED = "com.ixriza.sdk.im.entry";

  public static final String VERSION_NAME = "";

  public static final int VERSION_CODE = -1;
}
