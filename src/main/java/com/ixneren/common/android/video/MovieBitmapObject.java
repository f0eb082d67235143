package com.ixneren.common.android.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A provider's bitmap in a movie; its height follows from its width and the bitmap's ratio. Not
 * drawn while the provider has no bitmap.
 */
public class MovieBitmapObject extends MovieObject {
	private final BitmapProvider provider;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	MovieBitmapObject(BitmapProvider provider, int startMillis, int durationMillis) {
		super(startMillis, durationMillis);
		this.provider = provider;
	}

	BitmapProvider getProvider() {
		return provider;
	}

	@Override
	void draw(Canvas canvas, int timeMillis, RectF frame) {
		Bitmap bitmap = provider == null ? null : provider.getBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		float progress = getProgress(timeMillis);
		matrix.reset();
		matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
		postFrameTransform(matrix, progress, frame, bitmap.getWidth());
		paint.setAlpha(getAlphaAt(progress));
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
