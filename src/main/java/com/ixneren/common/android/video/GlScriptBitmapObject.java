package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A script object that shows the bitmap of a provider.
 */
public class GlScriptBitmapObject extends GlScriptObject {
	private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final BitmapProvider provider;

	GlScriptBitmapObject(BitmapProvider provider, int layer, int order) {
		super(layer, order);
		this.provider = provider;
	}

	@Override
	void drawContent(Context context, Canvas canvas, float width, int timeMs) {
		float aspectRatio = provider.getAspectRatio(context);
		float height = width / aspectRatio;
		Bitmap bitmap = provider.loadBitmap(context, Math.round(width), Math.round(height));
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, new RectF(-width / 2, -height / 2, width / 2, height / 2), paint);
		}
	}
}
