/*
 * Ends the filter screen without a result when cancel is tapped; the result is set before finish
 * so the caller receives RESULT_CANCELED.
 */
package com.ixneren.imagefilters;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	private final FilterImageActivity activity;

	CancelClickListener(FilterImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
