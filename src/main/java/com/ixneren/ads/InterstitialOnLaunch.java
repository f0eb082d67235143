package com.ixneren.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixneren.ads.mediation.AdListener;
import com.ixneren.ads.mediation.IxnerenRemotelyConfiguredInterstitialProvider;
import com.ixneren.common.AdsSettings;
import com.ixneren.common.android.ActivityUtils;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.RemoteConfigProviderFactory;

import java.util.concurrent.Callable;

/**
 * An interstitial ad when the app is launched: decided when the first screen of the run comes up,
 * if the remote config allows it, interstitials are not off and the app's own check agrees; then
 * the ad unit's interstitial is loaded and shown over the first screen that stays: each screen that
 * comes up loads one, and an ad that loaded after its screen had gone (the splash) is not shown.
 */
public class InterstitialOnLaunch {
	private static final String enabledKey = "interstitial_on_launch_enabled";

	private static String adUnitId;
	private static int adsPerLaunch;
	private static Callable<Boolean> appCheck;

	public static String[] getRemoteConfigDefaultValues() {
		return new String[]{enabledKey, "true"};
	}

	public static void initialize(Application application, String adUnitId, int adsPerLaunch, Callable<Boolean> appCheck) {
		InterstitialOnLaunch.adUnitId = adUnitId;
		InterstitialOnLaunch.adsPerLaunch = adsPerLaunch;
		InterstitialOnLaunch.appCheck = appCheck;
		application.registerActivityLifecycleCallbacks(new LaunchListener(application));
	}

	static boolean mayShow() {
		if (!RemoteConfigProviderFactory.getProvider().getBoolean(enabledKey) || AdsSettings.isBlocked(AdsSettings.AdType.INTERSTITIAL)) {
			return false;
		}
		try {
			return appCheck.call();
		} catch (Exception e) {
			HandledExceptionLoggerFactory.getLogger().logException(e);
			return false;
		}
	}

	static void loadAndShow(final Activity activity, final LaunchListener launch) {
		final IxnerenRemotelyConfiguredInterstitialProvider interstitial = new IxnerenRemotelyConfiguredInterstitialProvider(activity, adUnitId);
		interstitial.setListener(new AdListener() {
			@Override
			public void onLoaded(String detailText) {
				if (launch.end(activity) && interstitial.showInterstitial(activity)) {
					AnalyticsFactory.getInstance().logEvent("interstitialOnLaunch", "shown");
				}
			}

			@Override
			public void onFailedToLoad(boolean notTryingAgain) {
				launch.end(activity);
			}
		});
		interstitial.load(activity);
	}

	private static class LaunchListener implements Application.ActivityLifecycleCallbacks {
		private final Application application;
		private Boolean eligible;
		private boolean ended;

		LaunchListener(Application application) {
			this.application = application;
		}

		/**
		 * Once a run: the first answer of a load for a screen still there ends it.
		 *
		 * @return true for that answer
		 */
		boolean end(Activity activity) {
			if (ended || ActivityUtils.isFinishing(activity)) {
				return false;
			}
			ended = true;
			application.unregisterActivityLifecycleCallbacks(this);
			return true;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			if (eligible == null) {
				eligible = mayShow();
				AnalyticsFactory.getInstance().logEvent("interstitialOnLaunch", eligible ? "eligible" : "skipped");
			}
			if (eligible) {
				loadAndShow(activity, this);
			} else {
				application.unregisterActivityLifecycleCallbacks(this);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
