package com.ixneren.ads.lib;

import android.view.View;

/**
 * The offer's app image or name: takes the offer.
 */
class AppButtonClickListener implements View.OnClickListener {
	private final IncentivizedDownloadActivity activity;

	AppButtonClickListener(IncentivizedDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AdsManager.getInstance().onOfferClicked();
		activity.openStore();
	}
}
