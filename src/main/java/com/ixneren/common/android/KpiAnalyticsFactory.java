package com.ixneren.common.android;

import android.app.Activity;

import java.util.Locale;

/**
 * The key business events (sign-ins, purchases, ratings, shares), sent with the app's analytics.
 */
public class KpiAnalyticsFactory {
	private static final KpiAnalytics instance = new KpiAnalytics();

	public static KpiAnalytics getInstance() {
		return instance;
	}

	public static class KpiAnalytics {
		public void reportSignIn(Activity activity, String providerType) {
			AnalyticsFactory.getInstance().logEvent("kpiSignIn", providerType);
		}

		public void reportPurchase(Activity activity, String sku, String type, double price, String currencyCode) {
			AnalyticsFactory.getInstance().logEvent("kpiPurchase", String.format(Locale.US, "%s,%s,%.2f,%s", sku, type, price, currencyCode));
		}

		public void logRating(Activity activity, int rating, String source) {
			AnalyticsFactory.getInstance().logEvent("kpiRating", source + "," + rating);
		}

		/**
		 * @param target the package shared to, or a custom action such as "save"
		 */
		public void reportShare(String target, String mediaType) {
			AnalyticsFactory.getInstance().logEvent("kpiShare", mediaType == null ? target : target + "," + mediaType);
		}
	}
}
