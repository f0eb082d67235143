package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;

public class ActivityUtils {
	public static boolean isFinishing(Activity activity) {
		return activity == null || activity.isFinishing() || activity.isDestroyed();
	}

	/**
	 * Picks an index by weight: a roll of 0..99 falls into the share of 100 that each ratio has of
	 * the ratios' sum, e.g. ratios {70, 30}: rolls 0..69 give 0, 70..99 give 1.
	 */
	public static int selectByRatio(Context context, int roll, int[] ratios) {
		int total = 0;
		for (int ratio : ratios) {
			total += ratio;
		}
		long point = (long) roll * total;
		long upTo = 0;
		for (int i = 0; i < ratios.length; ++i) {
			upTo += 100L * ratios[i];
			if (point < upTo) {
				return i;
			}
		}
		return ratios.length - 1;
	}
}
