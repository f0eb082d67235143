/*
 * Draws a dark disc the size of the smaller side, with a white play triangle or stop square on it.
 * setState changes the shape and asks for a redraw.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button that shows a play triangle or a stop square.
 */
public class PlayStopButton extends View {
	public enum State {
		PLAY, STOP
	}

	private State state = State.PLAY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path triangle = new Path();

	public PlayStopButton(Context context) {
		super(context);
	}

	public PlayStopButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayStopButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setState(State state) {
		this.state = state;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Fits the disc to the smaller side, so a wide view still shows a round button.
		float radius = Math.min(cx, cy);
		paint.setColor(0xCC000000);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(0xFFFFFFFF);
		float d = radius * 0.4f;
		if (state == State.PLAY) {
			triangle.reset();
			// The back edge sits at -0.8d and the tip at +d, which nudges the triangle right to
			// balance it in the disc.
			triangle.moveTo(cx - d * 0.8f, cy - d);
			triangle.lineTo(cx + d, cy);
			triangle.lineTo(cx - d * 0.8f, cy + d);
			triangle.close();
			canvas.drawPath(triangle, paint);
		} else {
			// A square with side 1.6d, or 64% of the radius.
			canvas.drawRect(cx - d * 0.8f, cy - d * 0.8f, cx + d * 0.8f, cy + d * 0.8f, paint);
		}
	}
}
