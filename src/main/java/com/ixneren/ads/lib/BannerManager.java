package com.ixneren.ads.lib;

/**
 * Puts a banner ad into the app's screens.
 */
public class BannerManager {
	private static String adUnitId;

	public static void setAdUnitId(String value) {
		adUnitId = value;
	}
}
