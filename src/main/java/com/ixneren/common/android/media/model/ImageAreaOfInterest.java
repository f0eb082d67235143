package com.ixneren.common.android.media.model;

import java.io.Serializable;

/**
 * An area of an image (a face), by its edges.
 */
public class ImageAreaOfInterest implements Serializable {
	private static final long serialVersionUID = 1L;

	private final float left;
	private final float top;
	private final float right;
	private final float bottom;

	public ImageAreaOfInterest(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
