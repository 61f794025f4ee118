package com.galnetra.player;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
