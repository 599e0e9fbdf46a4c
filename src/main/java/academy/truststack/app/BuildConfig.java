package academy.truststack.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "academy.truststack.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "publicRelease";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "2.3.2";
  public static final boolean IS_ADMIN_EDITION = false;
}
