package com.garbevel.pioneers.full;

/**
 * Build flags read by the app; a release build.
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
}
