package com.ixneren.ads.lib;

import android.content.Context;
import android.content.Intent;

/**
 * The promotion due when the user comes back from a piece of work: the rate-app dialog, until the
 * user has rated the app or declined to.
 */
public class PromoIntentFactory {
	private static final String prefsName = "adslib_rate";

	/**
	 * @return the promotion's screen, or null when none is due
	 */
	public Intent createIntent(Context context) {
		if (context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("answered", false)) {
			return null;
		}
		return new Intent(context, RateAppDialogActivity.class);
	}

	/**
	 * The dialog's Rate or No was pressed: it is not offered again.
	 */
	static void onRateDialogAnswered(Context context) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean("answered", true).apply();
	}
}
