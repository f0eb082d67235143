package com.ixneren.slideshow.paywall;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The free trial of the paid slideshow features: it runs for a number of days from the time it
 * was activated, which is kept in the preferences. Each install can start it once.
 */
public class TrialPeriodManager {
	private static final String prefsName = "trial_period";
	private static final String activationTimeKey = "kta";
	private static final long trialDays = 7;
	private static final long dayMillis = 24 * 3600000L;

	private static long getActivationTime(Context context) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(activationTimeKey, 0);
	}

	public static boolean isInTrialPeriod(Context context) {
		long activationTime = getActivationTime(context);
		return activationTime > 0 && System.currentTimeMillis() < activationTime + trialDays * dayMillis;
	}

	public static boolean isTrialAvailable(Context context) {
		return getActivationTime(context) == 0;
	}

	public static void activateTrial(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		if (!prefs.contains(activationTimeKey)) {
			prefs.edit().putLong(activationTimeKey, System.currentTimeMillis()).commit();
		}
	}

	/**
	 * Whole days left, counting a started day as one.
	 */
	public static int getRemainingTrialDays(Context context) {
		long left = getActivationTime(context) + trialDays * dayMillis - System.currentTimeMillis();
		return left <= 0 ? 0 : (int) ((left + dayMillis - 1) / dayMillis);
	}

	public static int getDaysSinceTrialActivation(Context context) {
		return (int) ((System.currentTimeMillis() - getActivationTime(context)) / dayMillis);
	}
}
