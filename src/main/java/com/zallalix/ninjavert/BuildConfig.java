package com.zallalix.ninjavert;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
