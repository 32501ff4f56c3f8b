package com.talvenor.SGCalc;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
