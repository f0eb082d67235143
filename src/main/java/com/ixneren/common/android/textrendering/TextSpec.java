package com.ixneren.common.android.textrendering;

import java.io.Serializable;

/**
 * How a text is drawn: font, colours, outline and alignment. Kept as JSON in a text image's
 * extra properties.
 */
public class TextSpec implements Serializable {
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;

	private String text = "";
	private String fontName;
	private FontModifier fontModifier = FontModifier.REGULAR;
	private int textColor = 0xFFFFFFFF;
	private int strokeColor = 0xFF000000;
	/**
	 * The outline width as a share of the text size; 0 draws no outline.
	 */
	private float relativeStrokeWidth;
	private int textAlign = ALIGN_CENTER;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public FontModifier getFontModifier() {
		return fontModifier;
	}

	public void setFontModifier(FontModifier fontModifier) {
		this.fontModifier = fontModifier;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public float getRelativeStrokeWidth() {
		return relativeStrokeWidth;
	}

	public void setRelativeStrokeWidth(float relativeStrokeWidth) {
		this.relativeStrokeWidth = relativeStrokeWidth;
	}

	public int getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}
}
