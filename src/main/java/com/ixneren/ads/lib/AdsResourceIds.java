package com.ixneren.ads.lib;

/**
 * Resources the ads code reads by id.
 */
public class AdsResourceIds {
	/**
	 * A bool resource, true on tablet-sized screens.
	 */
	public static int isTablet = R.bool.adslib_is_tablet;
}
