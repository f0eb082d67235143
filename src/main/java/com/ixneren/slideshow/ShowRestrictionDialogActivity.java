package com.ixneren.slideshow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.common.Callbacks.Callback;
import com.ixneren.slideshow.paywall.PayWall;
import com.ixneren.slideshow.paywall.RestrictionDialog;

/**
 * Shows the paywall restriction dialog, then finishes with a result depending on the prefs afterwards
 */
public class ShowRestrictionDialogActivity extends AppCompatActivity {

	/**
	 * The result depends only on isPaid() after the dialog, not on how the dialog was closed: RESULT_OK
	 * when set, RESULT_CANCELED otherwise.
	 */
	private void finishWithResult() {
		if (Prefs.getInstance(this).isPaid()) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result from any activity started by the dialog also ends this one, using the same pref
		// check.
		finishWithResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity shows no layout of its own. It closes when the dialog calls back.
		PayWall.getInstance().showRestrictionDialog(this, RestrictionDialog.Restriction.UNLIMITED_NUMBER_OF_SLIDES, new Callback<Void>() {
			@Override
			public void onResult(Void dummy) {
				finishWithResult();
			}
		});
	}
}
