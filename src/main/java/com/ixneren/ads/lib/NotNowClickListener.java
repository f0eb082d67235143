/*
 * Logs the offer's id under NotNowClicked and closes the screen, without running the click
 * callback that the download button runs.
 */
package com.ixneren.ads.lib;

import android.view.View;

/**
 * Declines the offer and closes the screen.
 */
class NotNowClickListener implements View.OnClickListener {
	private final IncentivizedDownloadActivity activity;

	NotNowClickListener(IncentivizedDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.tracker.logEvent("IncentivizedOffer", "NotNowClicked", activity.offer.getId(), null);
		activity.finish();
	}
}
