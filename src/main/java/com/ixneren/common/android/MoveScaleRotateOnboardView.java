/*
 * Draws a looping hint: a white stroked rectangle with two translucent finger dots that grows,
 * slides right and turns, then returns. Each onDraw works out the pose from the time since the
 * view was made and asks for the next animation frame, so the loop runs as long as the view is
 * drawn.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * Shows, over and over, two fingers that move, pinch and turn a photo: how photos are arranged
 * in the editor.
 */
public class MoveScaleRotateOnboardView extends View {
	private static final long CYCLE_MS = 3000;

	private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fingerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final long startTime = SystemClock.uptimeMillis();

	public MoveScaleRotateOnboardView(Context context) {
		super(context);
		photoPaint.setStyle(Paint.Style.STROKE);
		photoPaint.setStrokeWidth(UnitsHelper.dpToPixels(context, 3));
		photoPaint.setColor(0xffffffff);
		fingerPaint.setColor(0xa0ffffff);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 0..1..0 over one cycle
		float t = ((SystemClock.uptimeMillis() - startTime) % CYCLE_MS) / (float) CYCLE_MS;
		// t runs from 0 to 1 over each 3000 ms cycle; phase rises to 1 at t = 0.5 and falls back,
		// e.g. 750 ms in gives t 0.25 and phase 0.5.
		float phase = t < 0.5f ? t * 2 : 2 - t * 2;

		float size = Math.min(getWidth(), getHeight()) / 4f;
		float scale = 1 + 0.4f * phase;
		float half = size * scale / 2;
		float cx = getWidth() / 2f + size * 0.3f * phase;
		float cy = getHeight() / 2f;
		float angle = 30 * phase;

		canvas.save();
		canvas.rotate(angle, cx, cy);
		canvas.drawRect(cx - half, cy - half * 0.75f, cx + half, cy + half * 0.75f, photoPaint);
		float fingerRadius = UnitsHelper.dpToPixels(getContext(), 16);
		canvas.drawCircle(cx - half * 0.6f, cy - half * 0.4f, fingerRadius, fingerPaint);
		canvas.drawCircle(cx + half * 0.6f, cy + half * 0.4f, fingerRadius, fingerPaint);
		canvas.restore();

		// Schedules the next frame, which keeps the loop going.
		postInvalidateOnAnimation();
	}
}
