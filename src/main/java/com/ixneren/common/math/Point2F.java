/*
 * Euclidean distance between two points, e.g. (0,0) to (3,4) gives 5.
 */
package com.ixneren.common.math;

public class Point2F {
	public static float distance(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
