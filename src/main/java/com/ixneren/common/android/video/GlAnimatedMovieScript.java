package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A movie made of script objects, each shown over its own time span, drawn in layer and order.
 */
public class GlAnimatedMovieScript {
	private final float aspectRatio;
	private final int durationMs;
	private final List<GlScriptObject> objects = new ArrayList<>();
	private String soundPath;

	/**
	 * @param aspectRatio the frame's width to height
	 */
	public GlAnimatedMovieScript(float aspectRatio, int durationMs) {
		this.aspectRatio = aspectRatio;
		this.durationMs = durationMs;
	}

	/**
	 * Creates an animated object of tiles; addObject() adds it to the movie.
	 */
	public GlScriptAnimatedBitmapObject createAnimatedBitmapObject(TilesBitmapProvider provider, int layer, int order) {
		return new GlScriptAnimatedBitmapObject(provider, layer, order);
	}

	/**
	 * Creates a bitmap object; addObject() adds it to the movie.
	 */
	public GlScriptBitmapObject createBitmapObject(BitmapProvider provider, int layer, int order) {
		return new GlScriptBitmapObject(provider, layer, order);
	}

	/**
	 * Creates a video object filling the frame; addObject() adds it to the movie.
	 */
	public GlScriptObject createVideoObject(GlVideoProvider provider, int layer, int order) {
		return new GlScriptVideoObject(provider, aspectRatio, layer, order);
	}

	/**
	 * Adds an object to the movie. An object with a parent is drawn with its parent.
	 */
	public void addObject(GlScriptObject object) {
		if (!objects.contains(object)) {
			objects.add(object);
		}
	}

	/**
	 * The frame's height in frame widths.
	 */
	public float getFrameHeight() {
		return 1f / aspectRatio;
	}

	/**
	 * The sound played with the movie, from its start; null for none.
	 */
	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	public String getSoundPath() {
		return soundPath;
	}

	public int getDurationMs() {
		return durationMs;
	}

	/**
	 * Draws the movie at timeMs into a frame of the given pixel width whose centre is the canvas's
	 * origin.
	 */
	public void draw(Context context, Canvas canvas, float frameWidth, int timeMs) {
		List<GlScriptObject> sorted = new ArrayList<>(objects);
		Collections.sort(sorted, (a, b) -> a.getLayer() != b.getLayer() ? Integer.compare(a.getLayer(), b.getLayer()) : Integer.compare(a.getOrder(), b.getOrder()));
		for (GlScriptObject object : sorted) {
			if (object.getParent() == null) {
				object.draw(context, canvas, frameWidth, timeMs);
			}
		}
	}

	/**
	 * Frees the bitmaps and videos of the objects.
	 */
	public void release(Context context) {
		for (GlScriptObject object : objects) {
			object.release(context);
		}
	}
}
