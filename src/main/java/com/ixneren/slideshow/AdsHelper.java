package com.ixneren.slideshow;

import android.app.Activity;
import android.app.Application;

import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.AdsSettings;

/**
 * The slideshow app's ads.
 */
class AdsHelper {
	/**
	 * Passes the rated state to the ad settings, before the ads are initialized.
	 */
	static void initialize(Application application) {
		if (Prefs.getInstance(application).isRatedApp()) {
			AdsSettings.onAppRated();
		}
	}

	static BannerManager createBannerManager(Activity activity) {
		return BannerManager.create(activity);
	}
}
