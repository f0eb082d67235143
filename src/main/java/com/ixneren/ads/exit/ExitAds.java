package com.ixneren.ads.exit;

import android.app.Activity;

import com.ixneren.ads.lib.AdsManager;

/**
 * The ad shown as the user leaves the app: the app's own full-screen ad, when one is available.
 */
public class ExitAds {
	public static void onBackPressed(Activity activity) {
		AdsManager ads = AdsManager.getInstance();
		if (ads.isFullScreenAvailable()) {
			ads.showFullScreen(activity);
		}
	}
}
