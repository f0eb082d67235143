/*
 * Decodes a drawable resource. It can report its ratio before loading by reading only the image
 * bounds.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A drawable resource decoded to a bitmap.
 */
public class ResourceBitmapProvider extends CachedBitmapProvider {
	private final int resId;

	public ResourceBitmapProvider(int resId) {
		this.resId = resId;
	}

	@Override
	protected Bitmap makeBitmap(Context context, int screenWidth, int screenHeight) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	@Override
	public float getWidthToHeightRatio(Context context) {
		// Uses the loaded bitmap when there is one, so the ratio matches what is drawn.
		if (bitmap != null) {
			return (float) bitmap.getWidth() / bitmap.getHeight();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		// A resource that cannot be decoded gives a ratio of 1.
		return options.outWidth > 0 && options.outHeight > 0 ? (float) options.outWidth / options.outHeight : 1;
	}

	@Override
	public String getCacheKey() {
		return "res:" + resId;
	}
}
