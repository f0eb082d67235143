package com.ixneren.common.android.video;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.Interpolator;

/**
 * Something a movie shows from its start time for its duration, in milliseconds. Positions and
 * widths are in units of the frame width, (0.5, 0.5) being the centre of a square frame;
 * rotations are in degrees about the object's centre. Each property goes from one value at the
 * start to another at the end, linearly unless an Interpolator is given; a later call on the same
 * property replaces the earlier one. The setters return the object, so calls can be chained.
 */
public abstract class MovieObject {
	private static class Track {
		private final float from;
		private final float to;
		private final Interpolator interpolator;

		Track(float from, float to, Interpolator interpolator) {
			this.from = from;
			this.to = to;
			this.interpolator = interpolator;
		}

		float valueAt(float progress) {
			return from + (to - from) * (interpolator == null ? progress : interpolator.getInterpolation(progress));
		}
	}

	private final int startMillis;
	private final int durationMillis;
	private Track x = new Track(0.5f, 0.5f, null);
	private Track y = new Track(0.5f, 0.5f, null);
	private Track widthFactor = new Track(1, 1, null);
	private Track rotation = new Track(0, 0, null);
	private Track rotationY = new Track(0, 0, null);
	private Track alpha = new Track(1, 1, null);
	private final Camera camera = new Camera();
	private final Matrix cameraMatrix = new Matrix();

	MovieObject(int startMillis, int durationMillis) {
		this.startMillis = startMillis;
		this.durationMillis = durationMillis;
	}

	public MovieObject animatePosition(float fromX, float fromY, float toX, float toY) {
		return animatePositionWithInterpolator(fromX, fromY, toX, toY, null);
	}

	public MovieObject animatePositionWithInterpolator(float fromX, float fromY, float toX, float toY, Interpolator interpolator) {
		x = new Track(fromX, toX, interpolator);
		y = new Track(fromY, toY, interpolator);
		return this;
	}

	public MovieObject setPosition(float x, float y) {
		return animatePosition(x, y, x, y);
	}

	public MovieObject animateScale(float fromWidthFactor, float toWidthFactor) {
		return scaleInterpolated(fromWidthFactor, toWidthFactor, null);
	}

	public MovieObject scaleInterpolated(float fromWidthFactor, float toWidthFactor, Interpolator interpolator) {
		widthFactor = new Track(fromWidthFactor, toWidthFactor, interpolator);
		return this;
	}

	public MovieObject setWidthFactor(float widthFactor) {
		return animateScale(widthFactor, widthFactor);
	}

	public MovieObject animateRotation(float fromDegrees, float toDegrees) {
		return rotateInterpolated(fromDegrees, toDegrees, null);
	}

	public MovieObject rotateInterpolated(float fromDegrees, float toDegrees, Interpolator interpolator) {
		rotation = new Track(fromDegrees, toDegrees, interpolator);
		return this;
	}

	public MovieObject setRotation(float degrees) {
		return animateRotation(degrees, degrees);
	}

	/**
	 * Turns the object about its vertical axis; at 90 degrees it is seen edge-on.
	 */
	public MovieObject animateRotation3D(float fromDegrees, float toDegrees) {
		return rotateYInterpolated(fromDegrees, toDegrees, null);
	}

	public MovieObject rotateYInterpolated(float fromDegrees, float toDegrees, Interpolator interpolator) {
		rotationY = new Track(fromDegrees, toDegrees, interpolator);
		return this;
	}

	/**
	 * Values above 1 are drawn as 1, so the object is opaque before the end.
	 */
	public MovieObject animateAlpha(float fromAlpha, float toAlpha) {
		alpha = new Track(fromAlpha, toAlpha, null);
		return this;
	}

	int getStartMillis() {
		return startMillis;
	}

	int getEndMillis() {
		return startMillis + durationMillis;
	}

	boolean isShownAt(int timeMillis) {
		return durationMillis > 0 && timeMillis >= startMillis && timeMillis < getEndMillis();
	}

	float getProgress(int timeMillis) {
		return (timeMillis - startMillis) / (float) durationMillis;
	}

	/**
	 * 0..255 for a Paint.
	 */
	int getAlphaAt(float progress) {
		return Math.round(255 * Math.max(0, Math.min(1, alpha.valueAt(progress))));
	}

	/**
	 * Adds to matrix the step from the object's own coordinates, centred on the origin and
	 * localWidth wide, to the frame's pixels.
	 */
	void postFrameTransform(Matrix matrix, float progress, RectF frame, float localWidth) {
		float scale = widthFactor.valueAt(progress) * frame.width() / localWidth;
		matrix.postScale(scale, scale);
		float degreesY = rotationY.valueAt(progress);
		if (degreesY != 0) {
			camera.save();
			camera.rotateY(degreesY);
			camera.getMatrix(cameraMatrix);
			camera.restore();
			matrix.postConcat(cameraMatrix);
		}
		matrix.postRotate(rotation.valueAt(progress));
		matrix.postTranslate(frame.left + x.valueAt(progress) * frame.width(), frame.top + y.valueAt(progress) * frame.width());
	}

	abstract void draw(Canvas canvas, int timeMillis, RectF frame);
}
