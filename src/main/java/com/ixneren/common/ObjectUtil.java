/*
 * Compares two references for equality; two nulls count as equal.
 */
package com.ixneren.common;

public class ObjectUtil {
	public static boolean nullSafeEquals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
