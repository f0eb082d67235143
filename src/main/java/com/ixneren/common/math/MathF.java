/*
 * Minimum and maximum by plain comparison; when the inputs are equal or either is NaN, b is
 * returned.
 */
package com.ixneren.common.math;

public class MathF {
	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static float min(float a, float b) {
		return a < b ? a : b;
	}

	public static float max(float a, float b) {
		return a > b ? a : b;
	}
}
