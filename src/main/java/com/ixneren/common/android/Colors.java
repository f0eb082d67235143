package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class Colors {
	/**
	 * The primary colour of the context's theme; black when the theme has none.
	 */
	public static int getPrimaryColor(Context context) {
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
				&& value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
			return value.data;
		}
		return Color.BLACK;
	}

	/**
	 * The colour made lighter, for a highlighted state: halfway to white, same alpha.
	 */
	public static int highlight(int color) {
		return Color.argb(Color.alpha(color), (Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2,
				(Color.blue(color) + 255) / 2);
	}
}
