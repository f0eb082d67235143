package com.ixneren.common.android;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows one or two fingers and reports, since the gesture began, how far their centre moved,
 * how much the distance between two fingers scaled and how far the line between them turned.
 * Fingers may be added or lifted during the gesture without a jump in the values.
 */
public class MoveScaleRotateGestureDetector {
	public interface OnGestureListener {
		void onGestureChanged(MoveScaleRotateGestureDetector detector);

		void onGestureEnded(MoveScaleRotateGestureDetector detector);
	}

	private final OnGestureListener listener;

	// values folded in from earlier finger sets of the same gesture
	private float baseTranslateX, baseTranslateY, baseScale = 1, baseRotation;
	// the current finger set as it was when it started
	private float startX, startY, startSpan, startAngle;
	private float translateX, translateY, scale = 1, rotation;

	public MoveScaleRotateGestureDetector(Context context, OnGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				reset();
				start(event, -1);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				fold();
				start(event, -1);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				fold();
				start(event, event.getActionIndex());
				break;
			case MotionEvent.ACTION_MOVE:
				update(event);
				listener.onGestureChanged(this);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				update(event);
				listener.onGestureEnded(this);
				reset();
				break;
			default:
				break;
		}
		return true;
	}

	/** The move of the fingers' centre in pixels since the gesture began. */
	public float getTranslateX() {
		return translateX;
	}

	public float getTranslateY() {
		return translateY;
	}

	/** The scale factor since the gesture began, 1 for none. */
	public float getScale() {
		return scale;
	}

	/** The turn in degrees (clockwise on screen) since the gesture began. */
	public float getRotation() {
		return rotation;
	}

	/** The given rotation in degrees turned further by this gesture. */
	public float applyRotation(float rotation) {
		return rotation + this.rotation;
	}

	private void reset() {
		baseTranslateX = baseTranslateY = baseRotation = 0;
		baseScale = 1;
		translateX = translateY = rotation = 0;
		scale = 1;
	}

	private void fold() {
		baseTranslateX = translateX;
		baseTranslateY = translateY;
		baseScale = scale;
		baseRotation = rotation;
	}

	/** Starts measuring from the current fingers, leaving out the one at skipIndex. */
	private void start(MotionEvent event, int skipIndex) {
		float[] finger = measure(event, skipIndex);
		startX = finger[0];
		startY = finger[1];
		startSpan = finger[2];
		startAngle = finger[3];
	}

	private void update(MotionEvent event) {
		float[] finger = measure(event, -1);
		translateX = baseTranslateX + finger[0] - startX;
		translateY = baseTranslateY + finger[1] - startY;
		if (startSpan > 0 && finger[2] > 0) {
			scale = baseScale * finger[2] / startSpan;
			// the shorter way round, so crossing the +-180 degree line does not jump
			float turn = finger[3] - startAngle;
			turn -= 360 * Math.round(turn / 360);
			rotation = baseRotation + turn;
		}
	}

	/**
	 * The centre of the first two fingers, the distance between them and the angle of the line
	 * between them in degrees (0 distance and angle for one finger).
	 */
	private static float[] measure(MotionEvent event, int skipIndex) {
		float[] x = new float[2];
		float[] y = new float[2];
		int n = 0;
		for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
			if (i != skipIndex) {
				x[n] = event.getX(i);
				y[n] = event.getY(i);
				n++;
			}
		}
		if (n < 2) {
			return new float[]{x[0], y[0], 0, 0};
		}
		float dx = x[1] - x[0];
		float dy = y[1] - y[0];
		return new float[]{(x[0] + x[1]) / 2, (y[0] + y[1]) / 2, (float) Math.sqrt(dx * dx + dy * dy),
				(float) Math.toDegrees(Math.atan2(dy, dx))};
	}
}
