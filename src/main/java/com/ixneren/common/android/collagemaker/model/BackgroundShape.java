package com.ixneren.common.android.collagemaker.model;

public class BackgroundShape {
	private String id;
	private int iconResId;
	private float cornerRelativeSize;

	public BackgroundShape(String id, int iconResId, float cornerRelativeSize) {
		this.id = id;
		this.iconResId = iconResId;
		this.cornerRelativeSize = cornerRelativeSize;
	}

	public String getId() {
		return id;
	}

	/**
	 * The icon's drawable id.
	 */
	public int getIconResId() {
		return iconResId;
	}

	public float getCornerRelativeSize() {
		return cornerRelativeSize;
	}

	/**
	 * The share of the collage side that content may use inside the shape's rounded outline.
	 */
	public float getAreaFactor() {
		return 1 - cornerRelativeSize / 2;
	}
}
