/*
 * Fixed build values for the app: a release build with debugging off, version code 15, name 1.1.5.
 */
package com.zalnolin.yinyuehui;

public final class AppConstants {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wanlian.yinyuehui";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.1.5";
}
