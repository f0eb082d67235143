package com.ixneren.common.android.textrendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws a text spec into a bitmap: one line per line of text, sized so the widest line fills the
 * width.
 */
public class TextBitmapRenderer {
	/**
	 * The text size the lines are measured at before scaling to the width.
	 */
	private static final float MEASURE_SIZE = 100f;

	private final TextSpec spec;

	public TextBitmapRenderer(TextSpec spec) {
		this.spec = spec;
	}

	public Bitmap render(Context context, int width) {
		String[] lines = spec.getText().split("\n", -1);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface typeface = spec.getFontName() == null ? null
				: FontCatalog.getInstance().getTypeface(spec.getFontName(), spec.getFontModifier());
		paint.setTypeface(typeface);
		paint.setTextSize(MEASURE_SIZE);
		float widest = 1;
		for (String line : lines) {
			widest = Math.max(widest, paint.measureText(line));
		}
		float strokeRatio = spec.getRelativeStrokeWidth();
		// the outline reaches half its width beyond the glyphs on each side
		float textSize = width / (widest / MEASURE_SIZE + strokeRatio);
		paint.setTextSize(textSize);
		float strokeWidth = strokeRatio * textSize;
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float lineHeight = metrics.descent - metrics.ascent;
		int height = Math.max(1, (int) Math.ceil(lines.length * lineHeight + strokeWidth));
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint.Align align = spec.getTextAlign() == TextSpec.ALIGN_LEFT ? Paint.Align.LEFT
				: spec.getTextAlign() == TextSpec.ALIGN_RIGHT ? Paint.Align.RIGHT : Paint.Align.CENTER;
		paint.setTextAlign(align);
		float x = align == Paint.Align.LEFT ? strokeWidth / 2
				: align == Paint.Align.RIGHT ? width - strokeWidth / 2 : width / 2f;
		for (int i = 0; i < lines.length; i++) {
			float y = strokeWidth / 2 - metrics.ascent + i * lineHeight;
			if (strokeWidth > 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setColor(spec.getStrokeColor());
				canvas.drawText(lines[i], x, y, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(spec.getTextColor());
			canvas.drawText(lines[i], x, y, paint);
		}
		return bitmap;
	}
}
