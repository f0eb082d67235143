package com.ixneren.slideshow.paywall;

import com.ixneren.common.android.RemoteConfigProviderFactory;

import java.util.Arrays;
import java.util.Locale;

/**
 * Countries where the pay wall is off: a comma-separated list of country codes in the remote
 * config.
 */
public class PayWallCountryExempt {
	private static final String countriesKey = "paywall_exempt_countries";

	public static String[] getRemoteConfigDefaultValues() {
		return new String[]{countriesKey, ""};
	}

	static boolean isExempt() {
		String country = Locale.getDefault().getCountry();
		String countries = RemoteConfigProviderFactory.getProvider().getString(countriesKey);
		return country.length() > 0 && Arrays.asList(countries.toUpperCase(Locale.US).split("\\s*,\\s*")).contains(country.toUpperCase(Locale.US));
	}
}
