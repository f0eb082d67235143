/*
 * Runs the one-shot click callback given to AdsManager at show time, then calls the activity's
 * openStore.
 */
package com.ixneren.ads.lib;

import android.view.View;

/**
 * The download button: takes the offer.
 */
class DownloadClickListener implements View.OnClickListener {
	private final IncentivizedDownloadActivity activity;

	DownloadClickListener(IncentivizedDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// onOfferClicked clears the callback before running it, so a second tap runs nothing.
		AdsManager.getInstance().onOfferClicked();
		activity.openStore();
	}
}
