/*
 * Marks the rate dialog as answered in shared preferences, so createIntent returns null from then
 * on, then closes the dialog.
 */
package com.ixneren.ads.lib;

import android.view.View;

/**
 * Declines rating and closes the dialog.
 */
class NoButtonListener implements View.OnClickListener {
	private final RateAppDialogActivity activity;

	NoButtonListener(RateAppDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PromoIntentFactory.onRateDialogAnswered(activity);
		activity.finish();
	}
}
