package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A script object that plays a video, cropped to its crop rectangle.
 */
public class GlScriptVideoObject extends GlScriptObject {
	private final GlVideoProvider provider;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final float aspectRatio;

	GlScriptVideoObject(GlVideoProvider provider, float aspectRatio, int layer, int order) {
		super(layer, order);
		this.provider = provider;
		this.aspectRatio = aspectRatio;
	}

	void setColorFilter(ColorFilter filter) {
		paint.setColorFilter(filter);
	}

	@Override
	void drawContent(Context context, Canvas canvas, float width, int timeMs) {
		Bitmap frame = provider.getFrame(getLocalTime(timeMs));
		if (frame == null) {
			return;
		}
		float height = width / aspectRatio;
		canvas.save();
		canvas.clipRect(-width / 2, -height / 2, width / 2, height / 2);
		float scale = provider.getCrop().getImageScale();
		canvas.rotate(provider.getRotateDegrees() - provider.getCrop().getImageRotate());
		float frameWidth = width * scale;
		float frameHeight = frameWidth * frame.getHeight() / frame.getWidth();
		float cx = (0.5f - provider.getCrop().getImageCenterX()) * frameWidth;
		float cy = (0.5f - provider.getCrop().getImageCenterY()) * frameHeight;
		canvas.drawBitmap(frame, null, new RectF(cx - frameWidth / 2, cy - frameHeight / 2, cx + frameWidth / 2, cy + frameHeight / 2), paint);
		canvas.restore();
	}

	@Override
	void release() {
		provider.release();
		super.release();
	}
}
