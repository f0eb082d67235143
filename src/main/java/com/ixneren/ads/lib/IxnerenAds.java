package com.ixneren.ads.lib;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.ixneren.common.AdsSettings;
import com.ixneren.common.android.IxnerenApplication;

/**
 * Start-up of the app's ads.
 */
public class IxnerenAds {
	/**
	 * No remote-config keys of its own.
	 */
	public static String[] getRemoteConfigDefaultValues() {
		return new String[0];
	}

	/**
	 * Readies the app's own offers, and starts the ad SDK with the app id given to
	 * IxnerenApplication, unless every kind of ad is off (the app was rated or bought).
	 */
	public static void initApp(Context context) {
		AdManager.getInstance().init(context);
		boolean anyAdsEnabled = false;
		for (AdsSettings.AdType type : AdsSettings.AdType.values()) {
			anyAdsEnabled |= AdsSettings.isEnabled(type);
		}
		if (anyAdsEnabled) {
			MobileAds.initialize(context.getApplicationContext(), IxnerenApplication.getFeatures().getAppName());
		}
	}
}
