package com.ixneren.ads.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixneren.ads.mediation.AdListener;
import com.ixneren.ads.mediation.IxnerenRemotelyConfiguredBannerProvider;
import com.ixneren.common.AdsSettings;

/**
 * Puts a banner ad into the app's screens: a strip at the bottom of the activity's content that
 * shows the banner of the ad unit's mediation once one has loaded (and as it refreshes).
 */
public class BannerManager {
	private static String adUnitId;

	private final FrameLayout container;
	private IxnerenRemotelyConfiguredBannerProvider provider;

	public static void setAdUnitId(String value) {
		adUnitId = value;
	}

	/**
	 * Adds the banner's place to the activity (after its content view is set) and loads a banner,
	 * unless banners are off.
	 */
	public static BannerManager create(Activity activity) {
		BannerManager manager = new BannerManager(activity);
		if (AdsSettings.isEnabled(AdsSettings.AdType.BANNER)) {
			manager.showBanner(activity);
		}
		return manager;
	}

	static BannerManager of(View view) {
		return (BannerManager) view.getTag();
	}

	private BannerManager(Activity activity) {
		container = new FrameLayout(activity);
		container.setTag(this);
		container.setVisibility(View.GONE);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	View getView() {
		return container;
	}

	public void showBanner(Activity activity) {
		container.setVisibility(View.VISIBLE);
		if (provider == null && adUnitId != null) {
			provider = new IxnerenRemotelyConfiguredBannerProvider(activity, adUnitId);
			provider.setListener(new AdListener() {
				@Override
				public void onLoaded(String detailText) {
					// A banner removed while it loaded stays out.
					View banner = provider == null ? null : provider.getView();
					if (banner != null && banner.getParent() != container) {
						if (banner.getParent() != null) {
							((ViewGroup) banner.getParent()).removeView(banner);
						}
						container.removeAllViews();
						container.addView(banner);
					}
				}

				@Override
				public void onFailedToLoad(boolean notTryingAgain) {
				}
			});
			provider.load(activity);
		}
	}

	public void hideBanner() {
		container.setVisibility(View.GONE);
	}

	/**
	 * Takes the banner out of the activity for good, e.g. once ads were bought off.
	 */
	public void removeBanner(Activity activity) {
		destroy();
		provider = null;
		ViewGroup parent = (ViewGroup) container.getParent();
		if (parent != null) {
			parent.removeView(container);
		}
	}

	public void pause() {
		if (provider != null) {
			provider.pause();
		}
	}

	public void resume() {
		if (provider != null) {
			provider.resume();
		}
	}

	public void destroy() {
		if (provider != null) {
			provider.destroy();
		}
	}
}
