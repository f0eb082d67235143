package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * Shows a GlAnimatedMovieScript at the time its controller sets. The movie keeps its aspect ratio
 * and sits inside the view by its gravity.
 */
public class GlMoviePlayerView extends View {
	private int movieGravity = Gravity.CENTER;
	private float movieAspectRatio = 1f;
	private GlAnimatedMovieScript script;
	private int timeMs;

	public GlMoviePlayerView(Context context) {
		super(context);
	}

	public GlMoviePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieGravity(int gravity) {
		movieGravity = gravity;
		invalidate();
	}

	public void setMovieAspectRatio(float aspectRatio) {
		movieAspectRatio = aspectRatio;
		invalidate();
	}

	void showFrame(GlAnimatedMovieScript script, int timeMs) {
		this.script = script;
		this.timeMs = timeMs;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (script == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float frameWidth = Math.min(getWidth(), getHeight() * movieAspectRatio);
		float frameHeight = frameWidth / movieAspectRatio;
		float left = (getWidth() - frameWidth) / 2;
		float top = (getHeight() - frameHeight) / 2;
		int vertical = movieGravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (vertical == Gravity.TOP) {
			top = 0;
		} else if (vertical == Gravity.BOTTOM) {
			top = getHeight() - frameHeight;
		}
		canvas.save();
		canvas.clipRect(left, top, left + frameWidth, top + frameHeight);
		canvas.translate(left + frameWidth / 2, top + frameHeight / 2);
		script.draw(getContext(), canvas, frameWidth, timeMs);
		canvas.restore();
	}
}
