package com.ixneren.slideshow.paywall;

/**
 * The remote-config default of the pay wall's country list.
 */
public class PayWallCountryExempt {
	private static final String countriesKey = "paywall_exempt_countries";

	public static String[] getRemoteConfigDefaultValues() {
		return new String[]{countriesKey, ""};
	}
}
