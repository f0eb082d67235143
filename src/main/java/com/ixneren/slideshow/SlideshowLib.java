package com.ixneren.slideshow;

import android.content.Context;

import com.ixneren.slideshow.paywall.PayWall;

/**
 * Start-up of the slideshow library inside an app.
 */
public class SlideshowLib {
	private static Context appContext;

	public static String[] getRemoteConfigDefaultValues() {
		return new String[]{
				"min_movie_plays_between_full_screen_ads", "3",
				"min_seconds_between_full_screen_ads", "60",
				"min_slideshows_for_showing_interstitials", "1",
				"smUpSampPcnt", "0",
				"smUpSampPcntBct", "",
				"smUpSampPcntPay", "0",
				"smUpSampPcntPayBct", ""};
	}

	/**
	 * @param payWallListener told when the user unlocks the slideshow features, may be null
	 */
	public static void initialize(Context context, PayWall.PayWallListener payWallListener) {
		PayWall.initialize(context);
		appContext = context.getApplicationContext();
		PayWall.setPayWallListener(payWallListener);
	}

	/**
	 * The application context given to initialize.
	 */
	static Context getContext() {
		return appContext;
	}
}
