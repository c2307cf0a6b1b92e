package com.bridalio.safeq.bridalio_safeq;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.konicaminolta.dispatcherparagon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dispatcherParagon";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "0.9";
}
