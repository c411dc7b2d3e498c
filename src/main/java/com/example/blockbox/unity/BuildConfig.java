package com.example.blockbox.unity;

public final class BuildConfig {

	public final static boolean DEBUG = true;

}
