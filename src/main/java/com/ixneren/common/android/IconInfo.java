package com.ixneren.common.android;

/**
 * An icon of a drawable resource, for HorizontalIconListView.
 */
public class IconInfo extends HorizontalIconListView.IconProvider {
	public IconInfo(int drawableResId) {
		super(drawableResId);
	}
}
