package com.ixneren.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * Parses a date such as "Dec 24, 2016" in the given locale; null when the text is not such a
	 * date.
	 */
	public static Date parseDate(String text, Locale locale) {
		try {
			return new SimpleDateFormat("MMM d, yyyy", locale).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
