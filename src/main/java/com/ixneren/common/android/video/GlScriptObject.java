package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * An object of a GlAnimatedMovieScript. Script coordinates have their origin at the centre of the
 * frame and are measured in frame widths. A child follows its parent: its position, width and
 * rotation are relative to the parent's.
 */
public abstract class GlScriptObject {
	private final int layer;
	private final int order;
	private GlScriptObject parent;
	private final List<GlScriptObject> children = new ArrayList<>();
	private float widthRatio = 1f;
	private float x;
	private float y;
	private float rotate;
	private boolean mirrored;
	private int startMs;
	private int durationMs = -1;

	GlScriptObject(int layer, int order) {
		this.layer = layer;
		this.order = order;
	}

	/**
	 * Makes this object follow parent.
	 */
	public void d0(GlScriptObject parent) {
		parent.y(this);
	}

	/**
	 * The width, in frame widths, or in parent widths for a child.
	 */
	public void w0(float widthRatio) {
		this.widthRatio = widthRatio;
	}

	/**
	 * The centre, in script coordinates.
	 */
	public void l0(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The rotation in degrees.
	 */
	public void t0(float rotate) {
		this.rotate = rotate;
	}

	public void k0(boolean mirrored) {
		this.mirrored = mirrored;
	}

	/**
	 * Adds a child.
	 */
	public void y(GlScriptObject child) {
		if (child.parent != null) {
			child.parent.children.remove(child);
		}
		child.parent = this;
		children.add(child);
	}

	/**
	 * The time span the object shows in; a negative duration runs to the end of the movie.
	 */
	public void setTimes(int startMs, int durationMs) {
		this.startMs = startMs;
		this.durationMs = durationMs;
	}

	GlScriptObject getParent() {
		return parent;
	}

	int getLayer() {
		return layer;
	}

	int getOrder() {
		return order;
	}

	boolean isVisibleAt(int timeMs) {
		return timeMs >= startMs && (durationMs < 0 || timeMs < startMs + durationMs);
	}

	int getLocalTime(int timeMs) {
		return timeMs - startMs;
	}

	/**
	 * Draws the object and its children at timeMs; the canvas is in pixels with the frame's centre
	 * at the origin, frameWidth pixels wide.
	 */
	void draw(Context context, Canvas canvas, float frameWidth, int timeMs) {
		if (!isVisibleAt(timeMs)) {
			return;
		}
		canvas.save();
		canvas.translate(x * frameWidth, y * frameWidth);
		canvas.rotate(rotate);
		if (mirrored) {
			canvas.scale(-1, 1);
		}
		float width = widthRatio * frameWidth;
		drawContent(context, canvas, width, timeMs);
		for (GlScriptObject child : children) {
			child.draw(context, canvas, width, timeMs);
		}
		canvas.restore();
	}

	/**
	 * Draws this object's own content, centred on the origin, width pixels wide.
	 */
	abstract void drawContent(Context context, Canvas canvas, float width, int timeMs);

	void release() {
		for (GlScriptObject child : children) {
			child.release();
		}
	}
}
