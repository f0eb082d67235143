/*
 * Routes the OK button's clicks to the filter screen's applyOrFinish, using the activity it was
 * built with.
 */
package com.ixneren.imagefilters;

import android.view.View;

class OkClickListener implements View.OnClickListener {
	private final FilterImageActivity activity;

	OkClickListener(FilterImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.applyOrFinish();
	}
}
