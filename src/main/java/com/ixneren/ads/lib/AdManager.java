package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * The app's own offers and downloads made through them; also the older ad-view calls, each a
 * banner kept by a {@link BannerManager}.
 */
public class AdManager {
	private static final AdManager instance = new AdManager();
	private static final String prefsName = "adslib_offers";

	private OfferManager offerManager;

	public static AdManager getInstance() {
		return instance;
	}

	synchronized void init(Context context) {
		if (offerManager == null) {
			offerManager = new OfferManager(context.getApplicationContext());
		}
	}

	public OfferManager getOfferManager() {
		return offerManager;
	}

	public void recordDownload(Context context, String offerId) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(offerId, true).apply();
	}

	boolean isDownloaded(Context context, String offerId) {
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return preferences.getBoolean(offerId, false);
	}

	/**
	 * Puts a banner at the bottom of the activity.
	 *
	 * @return the banner's view, to hand to the other calls
	 */
	public static View createAdView(Activity activity) {
		return BannerManager.create(activity).getView();
	}

	public static void pause(View adView) {
		BannerManager.of(adView).pause();
	}

	public static void resume(View adView) {
		BannerManager.of(adView).resume();
	}

	public static void destroy(View adView) {
		BannerManager.of(adView).destroy();
	}
}
