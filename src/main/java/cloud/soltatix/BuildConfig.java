package cloud.soltatix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "cloud.soltatix.tpos";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "munchLiveApp";

  public static final int VERSION_CODE = 576;

  public static final String VERSION_NAME = "7.4.3";

  public static final String FLAVOR_env = "live";

  public static final String FLAVOR_payment_sdk = "app";

  public static final String FLAVOR_tenant = "munch";
}
