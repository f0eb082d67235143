package com.ixneren.common.android;

import android.graphics.Bitmap;

/**
 * The result of decoding an image file.
 */
public class DecodedBitmap {
	private final Bitmap bitmap;

	public DecodedBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Null when decoding failed.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
