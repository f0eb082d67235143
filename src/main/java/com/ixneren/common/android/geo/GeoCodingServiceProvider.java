package com.ixneren.common.android.geo;

/**
 * Turns photo locations into place names.
 */
public class GeoCodingServiceProvider {
	/**
	 * No remote-config keys of its own.
	 */
	public static String[] getRemoteConfigDefaultValues() {
		return new String[0];
	}
}
