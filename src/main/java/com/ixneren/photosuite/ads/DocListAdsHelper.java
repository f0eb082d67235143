package com.ixneren.photosuite.ads;

/**
 * Ads and promotions shown among the documents of a gallery.
 */
public class DocListAdsHelper {
	/**
	 * No remote-config keys of its own.
	 */
	public static String[] getRemoteConfigDefaultValues() {
		return new String[0];
	}
}
