/*
 * Converts dp to pixels by display density; 16 dp at 2x is 32.
 */
package com.ixneren.common.android;

import android.content.Context;

public class UnitsHelper {
	public static float dpToPixels(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
