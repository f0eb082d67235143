/*
 * Draws a GIF centered and scaled to fit the view, and loops it. setSource decodes the file and
 * resets the start time. onDraw picks the frame from the time passed since then, and asks for
 * another frame only while the GIF has a positive duration.
 */
package com.ixneren.slideshow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF file, scaled to fit the view, over and over.
 */
public class GifImageView extends View {
	private Movie movie;
	private long startUptimeMs;

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The GIF to play; null shows nothing.
	 */
	public void setSource(String path) {
		movie = path == null ? null : Movie.decodeFile(path);
		startUptimeMs = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		int duration = movie.duration();
		// Example: 2500 ms after setSource, a 1000 ms GIF shows its frame at 500. A zero duration
		// holds the first frame and avoids a modulo by zero.
		movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - startUptimeMs) % duration) : 0);
		// The smaller ratio fits the whole GIF. A 200x100 GIF in a 400x400 view gets scale 2, is
		// drawn 400x200, and is shifted down 100 by the translate below.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			postInvalidateOnAnimation();
		}
	}
}
