package com.ixneren.common.android;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class ToolbarHelper {
	/**
	 * The toolbar's view that shows the given text or content description, or null.
	 */
	public static View findViewWithText(Toolbar toolbar, String text) {
		ArrayList<View> found = new ArrayList<View>();
		toolbar.findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}
}
