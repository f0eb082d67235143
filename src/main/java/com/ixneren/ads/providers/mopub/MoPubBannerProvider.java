/*
 * Wraps a MoPub banner view so it can serve as a mediation BannerProvider. init stores a phone ad
 * unit id and a tablet ad unit id. load builds a new MoPubView and picks one of the two ids from
 * the isTablet resource boolean. It then attaches a listener that passes load success and failure
 * on to the AdListener given through setListener, and starts loading. getView returns the view
 * from the latest load, or null before any load, and destroy releases it.
 */
package com.ixneren.ads.providers.mopub;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.BannerAdListener;
import com.ixneren.ads.KidsSettings;
import com.ixneren.ads.lib.AdsResourceIds;
import com.ixneren.ads.mediation.AdException;
import com.ixneren.ads.mediation.AdListener;
import com.ixneren.ads.mediation.BannerProvider;
import com.ixneren.common.android.Proguard.KeepMethods;
import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.ExceptionReporter;

public class MoPubBannerProvider implements BannerProvider, KeepMethods {
	static final String TAG = MoPubBannerProvider.class.getSimpleName();

	AdListener listener;
	private String phoneAdUnitId;
	private String tabletAdUnitId;
	private MoPubView bannerView;

	// Expects the phone ad unit id followed by the tablet ad unit id
	public void init(Object... params) throws AdException {
		// Exactly two entries are required, and a non-String entry makes the casts below throw
		// ClassCastException.
		if (params.length != 2) {
			throw new AdException("Expecting 2 params, got: " + params.length);
		}
		this.phoneAdUnitId = (String) params[0];
		this.tabletAdUnitId = (String) params[1];
	}

	@Override
	public void load(Context context) {
		AppLog.trace();
		try {
			// Each call creates a fresh view in bannerView, so getView and destroy act on the view
			// from the latest load.
			bannerView = new MoPubView(context);

			// On a tablet resource configuration this reads true and tabletAdUnitId is used;
			// otherwise phoneAdUnitId is used.
			final boolean isTablet = context.getResources().getBoolean(AdsResourceIds.isTablet);
			bannerView.setAdUnitId(isTablet ? tabletAdUnitId : phoneAdUnitId);

			Boolean kidsSettingsEnabled = KidsSettings.isEnabled();
			// The assertion holds when the kids setting is unset (null) or false.
			AppLog.assertTrue(kidsSettingsEnabled == null || !kidsSettingsEnabled, "Kids settings Not supported yet");

			bannerView.setBannerAdListener(new BannerAdListener() {

				@Override
				public void onBannerLoaded(MoPubView banner) {
					AppLog.trace();
					// The callback reads the listener field when it fires, so a listener set after
					// load still receives the result.
					if (listener != null) {
						listener.onLoaded("MoPubBannerProvider");
					}

				}

				@Override
				public void onBannerFailed(MoPubView banner, MoPubErrorCode reason) {
					AppLog.trace();
					AppLog.log(TAG, "reason: " + reason.name() + " has listener? " + (listener != null));
					if (listener != null) {
						// Only NO_FILL is reported as no fill; any other error code is passed as
						// false.
						listener.onFailedToLoad(reason == MoPubErrorCode.NO_FILL);
					}
				}

				@Override
				public void onBannerExpanded(MoPubView banner) {

				}

				@Override
				public void onBannerCollapsed(MoPubView banner) {

				}

				@Override
				public void onBannerClicked(MoPubView banner) {

				}
			});

			bannerView.loadAd();
		} catch (Throwable e) {
			AppLog.logException(TAG, "Error loading banner: ", e);
			ExceptionReporter.getInstance().report(e);
			if (listener != null) {
				listener.onFailedToLoad(false);
			}
		}
	}

	/**
	 * Listener changes take effect for callbacks that fire later, including those of a load
	 * already started.
	 */
	@Override
	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void destroy() {
		if (bannerView != null) {
			bannerView.destroy();
		}
	}

	@Override
	public View getView() {
		return bannerView;
	}

}
