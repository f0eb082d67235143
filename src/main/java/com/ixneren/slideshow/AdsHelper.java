package com.ixneren.slideshow;

import com.ixneren.common.AdsSettings;

/**
 * Ads set-up of the slideshow app.
 */
class AdsHelper {
	/**
	 * A user who has rated the app (or bought ad removal) sees no ads.
	 */
	static void initialize(android.app.Application application) {
		if (Prefs.getInstance(application).isRatedApp()) {
			AdsSettings.disableAds();
		}
	}
}
