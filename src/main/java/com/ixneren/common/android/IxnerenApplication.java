/*
 * Keeps the Features passed to initialize in a static field for getFeatures, which returns null
 * until then. It hands the remote-config defaults to the provider and starts analytics only when
 * the app gave a key and called startAnalytics. Builder sets fields on one Features object and
 * build2 returns that same object.
 */
package com.ixneren.common.android;

import android.app.Application;
import android.content.Context;

/**
 * Sets up the library features an app asks for: analytics and its remote-config defaults.
 */
public class IxnerenApplication {
	private static Features features;

	public static void initialize(Application application, Features features) {
		IxnerenApplication.features = features;
		RemoteConfigProviderFactory.getProvider().setDefaults(features.remoteConfigDefaults);
		// Analytics starts only when an API key was set and startAnalytics, not stopAnalytics, was
		// the last of the two called.
		if (features.analyticsApiKey != null && features.analyticsStarted) {
			AnalyticsFactory.getInstance().init(application);
		}
	}

	public static Features getFeatures() {
		return features;
	}

	public static class Features {
		private String analyticsApiKey;
		private String googleAnalyticsTrackingId;
		private double googleAnalyticsSampleRate;
		private boolean analyticsStarted;
		private String appName;
		/**
		 * An empty array by default, so initialize passes no defaults when setRemoteConfigDefaults
		 * was never called.
		 */
		private String[][] remoteConfigDefaults = new String[0][];

		public String getAppName() {
			return appName;
		}

		public static class Builder {
			private final Features features = new Features();

			public Builder setAnalytics(Context context, String apiKey) {
				features.analyticsApiKey = apiKey;
				return this;
			}

			public Builder enableGoogleAnalytics2(Context context, String trackingId, double sampleRate) {
				features.googleAnalyticsTrackingId = trackingId;
				features.googleAnalyticsSampleRate = sampleRate;
				return this;
			}

			/**
			 * Analytics records only when started; the last of start and stop wins.
			 */
			public Builder startAnalytics(Context context) {
				features.analyticsStarted = true;
				return this;
			}

			public Builder stopAnalytics(Context context) {
				features.analyticsStarted = false;
				return this;
			}

			public Builder setAppName(String appName) {
				features.appName = appName;
				return this;
			}

			public Builder setRemoteConfigDefaults(String[]... keyValuePairs) {
				features.remoteConfigDefaults = keyValuePairs;
				return this;
			}

			public Features build2() {
				// The builder's object itself is returned, so setters called after build2 still
				// change the Features it returned.
				return features;
			}
		}
	}
}
