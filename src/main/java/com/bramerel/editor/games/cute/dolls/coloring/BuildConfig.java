package com.bramerel.editor.games.cute.dolls.coloring;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bramerel.editor.games.cute.dolls.coloring";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 70003;
  public static final String VERSION_NAME = "1.3.7";
}
