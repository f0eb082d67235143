package com.ixneren.ads.lib;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixneren.common.AdsSettings;
import com.ixneren.common.android.AppUtils;

/**
 * Opens the app's store page to rate it; a user who rated gets no ads.
 */
class RateButtonListener implements View.OnClickListener {
	private final RateAppDialogActivity activity;

	RateButtonListener(RateAppDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AdsSettings.disableAds();
		PromoIntentFactory.onRateDialogAnswered(activity);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getAppUrl(activity))));
		activity.finish();
	}
}
