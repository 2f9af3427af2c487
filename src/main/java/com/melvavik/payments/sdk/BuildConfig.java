package com.melvavik.payments.sdk;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.melvavik.payments.sdk";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.4.4";
  /** The short version name eg: 0.1.0 */
  public static final String SHORT_VERSION_NAME = "2.4.4";
  /** True for an internal build. */
  public static final boolean INTERNAL = false;
}
