package com.ixneren.common.android;

import android.graphics.Bitmap;

/**
 * A decoded bitmap with the sample size it was decoded at.
 */
public class DecodedBitmap {
	private final Bitmap bitmap;
	private final int sampleSize;

	public DecodedBitmap(Bitmap bitmap, int sampleSize) {
		this.bitmap = bitmap;
		this.sampleSize = sampleSize;
	}

	/**
	 * Null when decoding failed.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getSampleSize() {
		return sampleSize;
	}
}
