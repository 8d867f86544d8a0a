package and.ixriza.dayofsurvivalz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "and.ixriza.dayofsurvivalz";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "publish64";
  public static final int VERSION_CODE = 213;
  public static final String VERSION_NAME = "2.0.9";
  public static final boolean APP_ENVIRONMENT_PUBLISH = true;
  public static final boolean ISARM64V8A = true;
  public static final boolean ISX86 = false;
}
