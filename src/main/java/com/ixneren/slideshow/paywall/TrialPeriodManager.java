package com.ixneren.slideshow.paywall;

import android.content.Context;

/**
 * The free trial of the paid slideshow features: it runs for a number of days from the time it
 * was activated, which is kept in the preferences.
 */
public class TrialPeriodManager {
	private static final String prefsName = "trial_period";
	private static final String activationTimeKey = "kta";
	private static final long trialDays = 7;

	public static boolean isInTrialPeriod(Context context) {
		long activationTime = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(activationTimeKey, 0);
		return activationTime > 0 && System.currentTimeMillis() < activationTime + trialDays * 24 * 3600000L;
	}
}
