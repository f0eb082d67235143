package com.ixneren.common.android.media.model;

import android.graphics.RectF;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.List;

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

	/**
	 * @return the rects as fractions of the image's width and height
	 */
	public static List<ImageAreaOfInterest2> toRelative(List<RectF> rects, int width, int height) {
		List<ImageAreaOfInterest2> result = new ArrayList<>(rects.size());
		for (RectF rect : rects) {
			result.add(new ImageAreaOfInterest2(rect.left / width, rect.top / height, rect.right / width, rect.bottom / height));
		}
		return result;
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
