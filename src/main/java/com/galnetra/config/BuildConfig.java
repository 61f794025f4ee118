package com.galnetra.config;

/**
 * Switches of this build: a plain build, with online video, playback through the local HTTP
 * server and no forced system player.
 */
public class BuildConfig {

	public static boolean DISABLE_ONLINE_VIDEO() {
		return false;
	}

	public static boolean HAS_3DV_OMP_SUPPORT() {
		return false;
	}

	public static boolean HAS_WIDE_HARDWARE_DECODING_SUPPORT() {
		return false;
	}
}
