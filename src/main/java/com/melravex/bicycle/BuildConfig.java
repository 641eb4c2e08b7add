package com.melravex.bicycle;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melravex.bicycle";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Flavor_qq";
  public static final int VERSION_CODE = 239;
  public static final String VERSION_NAME = "2.3.7";
  public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
  public static final Boolean DEBUG_BOXED = false;
}
