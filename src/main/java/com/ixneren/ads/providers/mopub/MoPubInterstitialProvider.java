/*
 * Wraps a MoPub interstitial so it can serve as a mediation InterstitialProvider. init takes a
 * default ad unit id and an optional tablet ad unit id. load destroys any previous interstitial,
 * creates a new one with the chosen id, passes load outcomes on to the current listener, and
 * starts loading. showInterstitial acts only on the instance from the latest load. Errors thrown
 * during setup are reported and turned into onFailedToLoad(false).
 */
package com.ixneren.ads.providers.mopub;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener;
import com.ixneren.ads.lib.AdsResourceIds;
import com.ixneren.ads.mediation.AdException;
import com.ixneren.ads.mediation.AdListener;
import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.common.android.Proguard.KeepMethods;
import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.ExceptionReporter;

public class MoPubInterstitialProvider implements InterstitialProvider, KeepMethods {
	private static final String TAG = MoPubInterstitialProvider.class.getSimpleName();

	private String defaultAdUnitId;
	private String tabletAdUnitId;
	AdListener listener;
	private MoPubInterstitial interstitial;


	// Expects the default ad unit id, optionally followed by a tablet ad unit id
	public void init(Object... params) throws AdException {
		// With one param, tabletAdUnitId stays null, so load always uses the default id.
		if (params.length < 1 || params.length > 2) {
			throw new AdException("Expecting 1 or 2 params, got: " + params.length);
		}

		this.defaultAdUnitId = (String) params[0];
		if (params.length == 2) {
			this.tabletAdUnitId = (String) params[1];
		}
	}

	@Override
	public void load(final Context context) {
		AppLog.trace();

		// The cast comes before the try block, so a non-Activity context throws to the caller and
		// never reaches the catch below.
		Activity activity = (Activity) context;

		// The tablet id needs both a configured tablet id and a true isTablet resource. For
		// example, after a one-param init the result is false even on a tablet.
		final boolean useTablet = tabletAdUnitId != null && activity.getResources().getBoolean(AdsResourceIds.isTablet);

		try {
			// The earlier instance is destroyed before it is replaced, so only the latest
			// interstitial is held.
			if (interstitial != null) {
				interstitial.destroy();
			}
			interstitial = new MoPubInterstitial(activity, useTablet ? tabletAdUnitId : defaultAdUnitId);
			interstitial.setInterstitialAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialShown(MoPubInterstitial interstitial) {
				}

				@Override
				public void onInterstitialLoaded(MoPubInterstitial interstitial) {
					AppLog.trace();
					if (listener != null) {
						listener.onLoaded("MoPubInterstitialProvider");
					}
				}

				@Override
				public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
					AppLog.warn(errorCode.name());
					if (listener != null) {
						// Only NETWORK_NO_FILL counts as no fill here, unlike the banner provider,
						// which checks NO_FILL.
						listener.onFailedToLoad(errorCode == MoPubErrorCode.NETWORK_NO_FILL);
					}
				}

				@Override
				public void onInterstitialDismissed(MoPubInterstitial interstitial) {
				}

				@Override
				public void onInterstitialClicked(MoPubInterstitial interstitial) {
				}
			});

			interstitial.load();

		} catch (Throwable e) {
			ExceptionReporter.getInstance().report(e);
			// The listener call has its own try block, so an error thrown by the listener's
			// failure handler is reported instead of leaving load.
			try {
				if (listener != null) {
					listener.onFailedToLoad(false);
				}
			} catch (Throwable e2) {
				ExceptionReporter.getInstance().report(e2);
			}
		}
	}

	@Override
	public boolean showInterstitial(Context context) {
		// Returns false before any load and when the ad is not ready, otherwise the result of
		// show().
		return interstitial != null && interstitial.isReady() && interstitial.show();
	}

	/**
	 * Callbacks read this field when they fire, so a listener set after load still receives that
	 * load's outcome.
	 */
	@Override
	public void setListener(AdListener listener) {
		this.listener = listener;
	}
}
