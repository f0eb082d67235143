package com.ixneren.common;

import java.util.EnumSet;

/**
 * Process-wide switch for the kinds of ads that may be shown. Rating or buying the app turns
 * them off.
 */
public class AdsSettings {
	public enum AdType {
		BANNER, INTERSTITIAL, NATIVE
	}

	private static final EnumSet<AdType> blocked = EnumSet.noneOf(AdType.class);

	public static synchronized void disableAds() {
		blocked.addAll(EnumSet.allOf(AdType.class));
	}

	public static synchronized boolean isBlocked(AdType type) {
		return blocked.contains(type);
	}

	public static boolean isEnabled(AdType type) {
		return !isBlocked(type);
	}
}
