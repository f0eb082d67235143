package com.ixneren.imagefilters;

import com.ixneren.collagemaker.lib.R;

/**
 * The filters the filter screen offers, in palette order; NONE comes first.
 */
public enum FilterType {
	NONE(R.drawable.filter_none),
	BLACK_AND_WHITE(R.drawable.filter_black_and_white),
	BRIGHTNESS_CONTRAST(R.drawable.filter_brightness_contrast),
	COLOR_TINT(R.drawable.filter_color_tint),
	POP_ART(R.drawable.filter_pop_art);

	private final int iconResId;

	FilterType(int iconResId) {
		this.iconResId = iconResId;
	}

	public int getIconResId() {
		return iconResId;
	}
}
