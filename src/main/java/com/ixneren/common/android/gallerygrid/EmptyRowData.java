/*
 * A spacer row: an empty view whose minimum height sets the gap.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.view.View;

/**
 * Blank space of a given height.
 */
public class EmptyRowData extends RowData {
	private final int height;

	public EmptyRowData(int height) {
		this.height = height;
	}

	@Override
	protected View createContentView(Context context, int width) {
		View view = new View(context);
		// A minimum height, in pixels, keeps the otherwise empty view from collapsing.
		view.setMinimumHeight(height);
		return view;
	}
}
