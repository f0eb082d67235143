package com.ixneren.common.math;

public class Range2F {
	/**
	 * Maps value from the range [inMin, inMax] linearly onto [outMin, outMax].
	 */
	public static float map(float inMin, float inMax, float value, float outMin, float outMax) {
		return MathUtil.mapRange(inMin, inMax, value, outMin, outMax);
	}

	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
