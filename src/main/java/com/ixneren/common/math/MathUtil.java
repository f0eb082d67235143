package com.ixneren.common.math;

public class MathUtil {
	/**
	 * Maps value from the range [inMin, inMax] linearly onto [outMin, outMax].
	 */
	public static float mapRange(float inMin, float inMax, float value, float outMin, float outMax) {
		return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
	}
}
