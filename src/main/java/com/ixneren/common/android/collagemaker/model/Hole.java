package com.ixneren.common.android.collagemaker.model;

/**
 * A hole of a layout. Factories take coordinates on a 512-unit canvas; the hole keeps them in
 * layout units, where the hole area is 0..1 on both axes.
 */
public class Hole {
	private static final float CANVAS = 512f;

	private static final int TYPE_CIRCLE = 0;
	private static final int TYPE_RECT = 1;
	private static final int TYPE_POLYGON = 2;

	private int type;
	private float centerX;
	private float centerY;
	private float width;
	private float height;
	/**
	 * Circle: the radius. Rectangle: half width and half height. Polygon: the vertices as x,y
	 * pairs.
	 */
	private float[] points;

	public Hole() {
	}

	private Hole(int type, float centerX, float centerY, float width, float height, float[] points) {
		this.type = type;
		this.centerX = centerX;
		this.centerY = centerY;
		this.width = width;
		this.height = height;
		this.points = points;
	}

	public static Hole newRectCenter(float cx, float cy, float halfWidth, float halfHeight) {
		return new Hole(TYPE_RECT, cx / CANVAS, cy / CANVAS, 2 * halfWidth / CANVAS, 2 * halfHeight / CANVAS,
				new float[]{halfWidth / CANVAS, halfHeight / CANVAS});
	}

	public static Hole newRectCorners(float left, float top, float right, float bottom) {
		return newRectCenter((left + right) / 2, (top + bottom) / 2, (right - left) / 2, (bottom - top) / 2);
	}

	public static Hole newCircle(float cx, float cy, float radius) {
		return new Hole(TYPE_CIRCLE, cx / CANVAS, cy / CANVAS, 2 * radius / CANVAS, 2 * radius / CANVAS,
				new float[]{radius / CANVAS});
	}

	public static Hole newPath(float... xy) {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		float[] points = new float[xy.length];
		for (int i = 0; i < xy.length; i += 2) {
			minX = Math.min(minX, xy[i]);
			maxX = Math.max(maxX, xy[i]);
			minY = Math.min(minY, xy[i + 1]);
			maxY = Math.max(maxY, xy[i + 1]);
			points[i] = xy[i] / CANVAS;
			points[i + 1] = xy[i + 1] / CANVAS;
		}
		return new Hole(TYPE_POLYGON, (minX + maxX) / 2 / CANVAS, (minY + maxY) / 2 / CANVAS,
				(maxX - minX) / CANVAS, (maxY - minY) / CANVAS, points);
	}

	/**
	 * A hexagon with a flat top and bottom: corners to the left and right at distance r.
	 */
	public static Hole newHexagonH(float cx, float cy, float r) {
		float[] xy = new float[12];
		for (int i = 0; i < 6; i++) {
			double a = Math.toRadians(60 * i);
			xy[2 * i] = cx + (float) (r * Math.cos(a));
			xy[2 * i + 1] = cy + (float) (r * Math.sin(a));
		}
		return newPath(xy);
	}

	/**
	 * A hexagon with corners at the top and bottom at distance r.
	 */
	public static Hole newHexagonV(float cx, float cy, float r) {
		float[] xy = new float[12];
		for (int i = 0; i < 6; i++) {
			double a = Math.toRadians(60 * i + 30);
			xy[2 * i] = cx + (float) (r * Math.cos(a));
			xy[2 * i + 1] = cy + (float) (r * Math.sin(a));
		}
		return newPath(xy);
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getAdjustedCenterX(float w) {
		return centerX * w;
	}

	public float getAdjustedCenterY(float w) {
		return centerY * w;
	}

	public float[] getPoints() {
		return points;
	}

	/**
	 * One value is a circle radius. Two values are half-width and half-height around the center.
	 * More values are polygon vertices in hole-area coordinates. All are scaled to a hole area of
	 * side w.
	 */
	public float[] getAdjustedPoints(float w) {
		float[] adjusted = new float[points.length];
		for (int i = 0; i < points.length; i++) {
			adjusted[i] = points[i] * w;
		}
		return adjusted;
	}
}
