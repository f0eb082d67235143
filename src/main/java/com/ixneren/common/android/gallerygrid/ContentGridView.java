/*
 * Stacks rows built from RowData objects in a vertical LinearLayout inside this ScrollView, so the
 * whole list scrolls as one. setRows clears the old rows and asks each RowData for a view sized to
 * the content width.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

/**
 * A scrolling list of rows: headers, rows of images, cards.
 */
public class ContentGridView extends ScrollView {
	private final LinearLayout rowsLayout;

	public ContentGridView(Context context) {
		this(context, null);
	}

	public ContentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rowsLayout = new LinearLayout(context);
		rowsLayout.setOrientation(LinearLayout.VERTICAL);
		// A ScrollView takes a single child, so every row goes into this one layout.
		addView(rowsLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows these rows, in order, in place of the ones before.
	 */
	public void setRows(List<RowData> rows) {
		rowsLayout.removeAllViews();
		// Rows get the width inside the padding; getWidth returns 0 before the first layout, so
		// call setRows once the view has been measured.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		for (RowData row : rows) {
			rowsLayout.addView(row.createView(getContext(), width), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
