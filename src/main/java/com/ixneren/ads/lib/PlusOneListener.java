package com.ixneren.ads.lib;

import android.content.Intent;

import com.google.android.gms.plus.PlusOneButton;

/**
 * Starts the +1 the button asks for, with the dialog's request code.
 */
class PlusOneListener implements PlusOneButton.OnPlusOneClickListener {
	private final RateAppDialogActivity activity;

	PlusOneListener(RateAppDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPlusOneClick(Intent intent) {
		activity.startActivityForResult(intent, 7);
	}
}
