package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A script object that plays the tiles of a TilesBitmapProvider, one tile a frame. One of the mode
 * calls sets how the tiles are played.
 */
public class GlScriptAnimatedBitmapObject extends GlScriptObject {
	private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final TilesBitmapProvider provider;
	private int[] frames;
	private int[] frameDurations;
	private boolean loop = true;

	GlScriptAnimatedBitmapObject(TilesBitmapProvider provider, int layer, int order) {
		super(layer, order);
		this.provider = provider;
		playRoundTrip(1000);
	}

	/**
	 * ROUND_TRIP: the tiles forward then back, over and over.
	 */
	public void playRoundTrip(int cycleDurationMs) {
		setRoundTrip(cycleDurationMs, true);
	}

	/**
	 * ROUND_TRIP_ONCE: the tiles forward then back, once.
	 */
	public void playRoundTripOnce(int cycleDurationMs) {
		setRoundTrip(cycleDurationMs, false);
	}

	/**
	 * LOOP: the tiles forward, over and over.
	 */
	public void playLoop(int cycleDurationMs) {
		setFrames(allTiles(), cycleDurationMs, true);
	}

	/**
	 * ONCE: the tiles forward, once; the last one stays.
	 */
	public void playOnce(int cycleDurationMs) {
		setFrames(allTiles(), cycleDurationMs, false);
	}

	/**
	 * VARYING_DURATION_LOOP: the tiles forward, each for its own duration, over and over.
	 */
	public void playVaryingDurationLoop(int cycleDurationMs, int[] frameDurations) {
		int[] tiles = allTiles();
		if (frameDurations == null || frameDurations.length != tiles.length) {
			setFrames(tiles, cycleDurationMs, true);
			return;
		}
		this.frames = tiles;
		this.frameDurations = frameDurations.clone();
		this.loop = true;
	}

	/**
	 * RANDOM_ACCESS: the given tiles in the given order, once.
	 */
	public void playRandomAccess(int[] frames, int cycleDurationMs) {
		setFrames(frames, cycleDurationMs, false);
	}

	/**
	 * RANDOM_ACCESS_LOOP: the given tiles in the given order, over and over.
	 */
	public void playRandomAccessLoop(int[] frames, int cycleDurationMs) {
		setFrames(frames, cycleDurationMs, true);
	}

	private int[] allTiles() {
		int[] tiles = new int[Math.max(1, provider.getNumberOfTiles())];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = i;
		}
		return tiles;
	}

	private void setRoundTrip(int cycleDurationMs, boolean loop) {
		int n = Math.max(1, provider.getNumberOfTiles());
		int[] tiles = new int[Math.max(1, 2 * n - 2)];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = i < n ? i : 2 * n - 2 - i;
		}
		setFrames(tiles, cycleDurationMs, loop);
	}

	private void setFrames(int[] frames, int cycleDurationMs, boolean loop) {
		this.frames = frames;
		this.frameDurations = new int[frames.length];
		for (int i = 0; i < frames.length; i++) {
			frameDurations[i] = Math.max(1, cycleDurationMs / frames.length);
		}
		this.loop = loop;
	}

	/**
	 * The tile shown at the given time of the object's own clock.
	 */
	int getTileAt(int localTimeMs) {
		int cycle = 0;
		for (int d : frameDurations) {
			cycle += d;
		}
		int t = Math.max(0, localTimeMs);
		if (t >= cycle) {
			if (!loop) {
				return frames[frames.length - 1];
			}
			t %= cycle;
		}
		for (int i = 0; i < frames.length; i++) {
			if (t < frameDurations[i]) {
				return frames[i];
			}
			t -= frameDurations[i];
		}
		return frames[frames.length - 1];
	}

	@Override
	void drawContent(Context context, Canvas canvas, float width, int timeMs) {
		float height = width / provider.getWidthToHeightRatio(context);
		Bitmap bitmap = provider.loadBitmap(context, Math.round(width), Math.round(height));
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, provider.getTileRect(getTileAt(getLocalTime(timeMs))),
					new RectF(-width / 2, -height / 2, width / 2, height / 2), paint);
		}
	}

	@Override
	void release(Context context) {
		provider.releaseBitmap(context);
		super.release(context);
	}
}
