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
	private int entryMs;
	private float entryFromDx;
	private float entryFromScale = 1f;
	private float entryFromRotate;
	private float entryFromAlpha = 1f;

	GlScriptObject(int layer, int order) {
		this.layer = layer;
		this.order = order;
	}

	/**
	 * Makes this object follow parent.
	 */
	public void setParent(GlScriptObject parent) {
		parent.addChild(this);
	}

	/**
	 * The width, in frame widths, or in parent widths for a child.
	 */
	public void setWidthRatio(float widthRatio) {
		this.widthRatio = widthRatio;
	}

	/**
	 * The centre, in script coordinates.
	 */
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The rotation in degrees.
	 */
	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	/**
	 * Adds a child.
	 */
	public void addChild(GlScriptObject child) {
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

	/**
	 * How the object comes in during its first durationMs: from an offset to the right (in frame
	 * widths), a scale, a rotation and an opacity, to its place.
	 */
	public void setEntry(int durationMs, float fromDx, float fromScale, float fromRotate, float fromAlpha) {
		entryMs = durationMs;
		entryFromDx = fromDx;
		entryFromScale = fromScale;
		entryFromRotate = fromRotate;
		entryFromAlpha = fromAlpha;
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
		float rest = entryMs > 0 ? 1f - Math.min(1f, Math.max(0f, getLocalTime(timeMs) / (float) entryMs)) : 0f;
		float alpha = entryFromAlpha + (1f - entryFromAlpha) * (1f - rest);
		if (alpha < 1f) {
			canvas.saveLayerAlpha(null, Math.round(alpha * 255));
		} else {
			canvas.save();
		}
		canvas.translate((x + entryFromDx * rest) * frameWidth, y * frameWidth);
		canvas.rotate(rotate + entryFromRotate * rest);
		float scale = 1f + (entryFromScale - 1f) * rest;
		canvas.scale(scale, scale);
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

	void release(Context context) {
		for (GlScriptObject child : children) {
			child.release(context);
		}
	}
}
