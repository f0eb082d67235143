package com.ixneren.common.android.media.model;

/**
 * An animation a collage movie can play, with its icon and label.
 */
public class MovieAnimationStyle {
	private final String animationId;
	private final int iconResId;
	private final int labelResId;

	public MovieAnimationStyle(String animationId, int iconResId, int labelResId) {
		this.animationId = animationId;
		this.iconResId = iconResId;
		this.labelResId = labelResId;
	}

	public String getAnimationId() {
		return animationId;
	}

	/**
	 * The icon's drawable id.
	 */
	public int getIconResId() {
		return iconResId;
	}

	/**
	 * The label's string id.
	 */
	public int getLabelResId() {
		return labelResId;
	}
}
