package com.ixneren.common.android.collagemaker.model;

/**
 * A frame drawn over the collage. contentScale is the share of the collage side left inside the
 * frame for the content.
 */
public class Frame {
	private String id;
	private float contentScale;

	public Frame(String id, float contentScale) {
		this.id = id;
		this.contentScale = contentScale;
	}

	public String getId() {
		return id;
	}

	public float getContentScale() {
		return contentScale;
	}
}
