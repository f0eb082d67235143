package com.ixneren.common.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Lets the user pick a colour from a palette of hues in several shades and greys. A tap reports
 * the colour and closes the dialog; the current colour is outlined.
 */
public class ColorPickerDialog extends Dialog {
	public interface OnColorChangeListener {
		void onColorChange(int color);
	}

	private static final int HUES = 8;
	private static final float[] SHADES = {0.25f, 0.5f, 0.75f, 1f, 0.5f, 0.25f};

	public ColorPickerDialog(Context context, int currentColor, final OnColorChangeListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int cellSize = (int) UnitsHelper.dpToPixels(context, 36);
		int margin = (int) UnitsHelper.dpToPixels(context, 2);

		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
		for (int row = 0; row <= SHADES.length; row++) {
			LinearLayout rowLayout = new LinearLayout(context);
			for (int column = 0; column < HUES; column++) {
				final int color = colorAt(row, column);
				View cell = new View(context);
				GradientDrawable swatch = new GradientDrawable();
				swatch.setColor(color);
				if (color == currentColor) {
					swatch.setStroke(margin * 2, Color.WHITE);
				}
				cell.setBackground(swatch);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onColorChange(color);
						dismiss();
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
				params.setMargins(margin, margin, margin, margin);
				rowLayout.addView(cell, params);
			}
			rows.addView(rowLayout);
		}
		setContentView(rows);
	}

	/**
	 * Rows of hues, darker shades first then lighter ones; the last row runs from white to black.
	 */
	private static int colorAt(int row, int column) {
		if (row == SHADES.length) {
			int grey = 255 - column * 255 / (HUES - 1);
			return Color.rgb(grey, grey, grey);
		}
		float hue = column * 360f / HUES;
		boolean lighter = row > SHADES.length / 2;
		float saturation = lighter ? SHADES[row] : 1;
		float value = lighter ? 1 : SHADES[row];
		return Color.HSVToColor(new float[]{hue, saturation, value});
	}
}
