package com.ixneren.imagefilters;

import com.ixneren.common.android.IconInfo;

/**
 * A filter with its palette icon.
 */
class FilterItem {
	final IconInfo icon;
	final FilterType filter;

	FilterItem(IconInfo icon, FilterType filter) {
		this.icon = icon;
		this.filter = filter;
	}
}
