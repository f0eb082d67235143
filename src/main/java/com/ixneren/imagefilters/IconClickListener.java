package com.ixneren.imagefilters;

import com.ixneren.common.android.HorizontalIconListView;

/**
 * Previews the filter whose icon was tapped.
 */
class IconClickListener implements HorizontalIconListView.OnIconClickListener {
	private final FilterImageActivity activity;

	IconClickListener(FilterImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIconClick(int index) {
		// The previews are freed while the chosen filter is applied.
		if (activity.applyingFilter) {
			return;
		}
		try {
			activity.selectFilter(index);
		} catch (ImageFilterException e) {
			activity.showFilterError();
		}
	}
}
