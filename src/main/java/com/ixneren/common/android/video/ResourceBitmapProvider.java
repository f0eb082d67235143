package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A drawable resource decoded to a bitmap.
 */
public class ResourceBitmapProvider extends BitmapProvider {
	private final int resId;
	private Bitmap bitmap;

	public ResourceBitmapProvider(int resId) {
		this.resId = resId;
	}

	@Override
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public boolean isLoaded() {
		return bitmap != null;
	}

	@Override
	public Bitmap loadBitmap(Context context, int screenWidth, int screenHeight) {
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		}
		return bitmap;
	}

	@Override
	public float getWidthToHeightRatio(Context context) {
		if (bitmap != null) {
			return (float) bitmap.getWidth() / bitmap.getHeight();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		return options.outWidth > 0 && options.outHeight > 0 ? (float) options.outWidth / options.outHeight : 1;
	}

	@Override
	public String getCacheKey() {
		return "res:" + resId;
	}

	@Override
	public void releaseBitmap(Context context) {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
