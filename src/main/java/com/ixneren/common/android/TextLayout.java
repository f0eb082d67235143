package com.ixneren.common.android;

import android.graphics.Paint;

/**
 * Places a line of text drawn with Canvas.drawText.
 */
public class TextLayout {
	/**
	 * The x to draw the text at, aligned between left and right.
	 */
	public static float getAlignedX(float left, float right, HorizontalAlign align, Paint paint, String text) {
		return left + (right - left - paint.measureText(text)) / 2;
	}

	/**
	 * The baseline to draw a line at, aligned between top and bottom.
	 */
	public static float getAlignedY(float top, float bottom, VerticalAlign align, Paint paint) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		return (top + bottom - metrics.ascent - metrics.descent) / 2;
	}
}
