package com.ixneren.common.android.media.model;

import com.ixneren.common.Proguard;

/**
 * An area of an image (a face), by its edges; kept with the photoshoot's image info.
 */
public class ImageAreaOfInterest2 implements Proguard.Keep {
	private float left;
	private float top;
	private float right;
	private float bottom;

	public ImageAreaOfInterest2(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}
}
