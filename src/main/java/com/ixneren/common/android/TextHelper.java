package com.ixneren.common.android;

import android.graphics.Paint;

/**
 * Measures and places a line of text drawn with a Paint.
 */
public class TextHelper {
	public enum HAlign {
		CENTER
	}

	public enum VAlign {
		CENTER
	}

	public static float getTextWidth(String text, Paint paint) {
		return paint.measureText(text);
	}

	/**
	 * The x to pass to Canvas.drawText so the text sits in [left, right] as aligned.
	 */
	public static float getAlignedX(float left, float right, HAlign align, Paint paint, String text) {
		float width = getTextWidth(text, paint);
		// The paint's own alignment moves the drawn text relative to x.
		switch (paint.getTextAlign()) {
		case CENTER:
			return (left + right) / 2;
		case RIGHT:
			return (left + right + width) / 2;
		default:
			return (left + right - width) / 2;
		}
	}

	/**
	 * The baseline y that puts the font's ascent-to-descent box in the middle of [top, bottom].
	 */
	public static float getAlignedY(float top, float bottom, VAlign align, Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		return (top + bottom) / 2 - (metrics.ascent + metrics.descent) / 2;
	}
}
