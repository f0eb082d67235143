package com.ixneren.ads.lib;

import android.view.View;

/**
 * Closes the dialog; it may ask again another time.
 */
class LaterButtonListener implements View.OnClickListener {
	private final RateAppDialogActivity activity;

	LaterButtonListener(RateAppDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
