package com.ixneren.common.android;

import java.util.Locale;

public class RegionUtils {
	/**
	 * True when the device names no region, so rules by country cannot be told apart for it.
	 */
	public static boolean isRestricted() {
		return Locale.getDefault().getCountry().isEmpty();
	}
}
