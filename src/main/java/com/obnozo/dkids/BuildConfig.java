package com.obnozo.dkids;

/**
 * The constants Android's build generates for this app; FEATURE_* fields set to "1" are the
 * feature flags that DKidsConfig hands to JavaScript.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obnozo.dkids";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  // Field from default config.
  public static final String FEATURE_KIDS_MODE = "1";
}
