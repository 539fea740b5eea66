package com.fenvolio.wts;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
