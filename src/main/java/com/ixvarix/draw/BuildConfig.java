package com.ixvarix.draw;

public final class BuildConfig {
	  public static final boolean DEBUG = false;
}
