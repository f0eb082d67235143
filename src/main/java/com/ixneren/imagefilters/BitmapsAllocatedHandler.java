package com.ixneren.imagefilters;

/**
 * Renders the selected filter once the preview bitmaps exist.
 */
class BitmapsAllocatedHandler implements BitmapsAllocatedListener {
	private final FilterImageActivity activity;

	BitmapsAllocatedHandler(FilterImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBitmapsAllocated() {
		try {
			activity.selectFilter(activity.selectedIndex);
		} catch (ImageFilterException e) {
			activity.showFilterError();
		}
	}
}
