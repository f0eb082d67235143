package com.ixneren.ads.lib;

import android.content.Context;
import android.content.Intent;

/**
 * The app's own full-screen ads: an offer of one of the maker's apps, shown in
 * {@link IncentivizedDownloadActivity}. The offerwall is the same screen, since the offers are few.
 * A click callback given at show time runs when the user takes the offer.
 */
public class AdsManager {
	private static final AdsManager instance = new AdsManager();

	private Runnable clickCallback;

	public static AdsManager getInstance() {
		return instance;
	}

	public boolean isFullScreenAvailable() {
		OfferManager offerManager = AdManager.getInstance().getOfferManager();
		return offerManager != null && offerManager.getRandomIncentivizedOffer() != null;
	}

	public boolean showFullScreen(Context context) {
		return showFullScreen(context, null);
	}

	/**
	 * The context may be the application's: the screen starts in a task of its own then.
	 */
	public boolean showFullScreen(Context context, Runnable onClick) {
		if (!isFullScreenAvailable()) {
			return false;
		}
		clickCallback = onClick;
		Intent intent = new Intent(context, IncentivizedDownloadActivity.class)
				.putExtra("epi", R.string.adslib_more_from_us)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Called when the user takes the offer on screen.
	 */
	void onOfferClicked() {
		Runnable callback = clickCallback;
		clickCallback = null;
		if (callback != null) {
			callback.run();
		}
	}
}
