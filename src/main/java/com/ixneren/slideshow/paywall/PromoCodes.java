package com.ixneren.slideshow.paywall;

import com.ixneren.common.android.RemoteConfigProviderFactory;

import java.util.Arrays;

/**
 * Promo codes that unlock the paid features: the comma-separated list in the remote config (none
 * by default).
 */
public class PromoCodes {
	static final String codesKey = "smPromoCodes";

	public static boolean isValid(String code) {
		String codes = RemoteConfigProviderFactory.getProvider().getString(codesKey);
		return !code.isEmpty() && Arrays.asList(codes.split("\\s*,\\s*")).contains(code);
	}
}
