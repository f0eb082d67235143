package com.ixneren.common;

public class StringUtil {
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * @return s with its first letter in upper case
	 */
	public static String capitalize(String s) {
		if (isNullOrEmpty(s)) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Equal strings, or both null.
	 */
	public static boolean safeEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
