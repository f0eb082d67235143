package com.ixneren.common.android;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as shown to the user, in the device's language and clock format.
 */
public class DateUtil {
	/**
	 * @return the week day and date, e.g. "Sunday, 17 Aug"
	 */
	public static String formatDay(long timeMillis) {
		return new SimpleDateFormat("EEEE, d MMM", Locale.getDefault()).format(new Date(timeMillis));
	}

	/**
	 * @return the time of day in the user's 12 or 24 hour format
	 */
	public static String formatTime(Context context, long timeMillis) {
		return DateFormat.getTimeFormat(context).format(new Date(timeMillis));
	}
}
