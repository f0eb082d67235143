/*
 * Draws the video frame for the object's local time inside a box of the script's aspect ratio. The
 * frame can first pass through an image filter, and is then scaled, rotated and shifted by the
 * provider's crop. The provider's retriever is freed on release.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixneren.imagefilters.ImageFilter;
import com.ixneren.imagefilters.ImageFilterException;

/**
 * A script object that plays a video, cropped to its crop rectangle.
 */
public class GlScriptVideoObject extends GlScriptObject {
	private final GlVideoProvider provider;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final float aspectRatio;
	private ImageFilter<Void> filter;

	GlScriptVideoObject(GlVideoProvider provider, float aspectRatio, int layer, int order) {
		super(layer, order);
		this.provider = provider;
		this.aspectRatio = aspectRatio;
	}

	void setImageFilter(ImageFilter<Void> filter) {
		this.filter = filter;
	}

	@Override
	void drawContent(Context context, Canvas canvas, float width, int timeMs) {
		// Local time makes the video start when the object does; with no frame, nothing is drawn
		// this time.
		Bitmap frame = provider.getFrame(getLocalTime(timeMs));
		if (frame == null) {
			return;
		}
		if (filter != null) {
			try {
				// On a filter failure the unfiltered frame is kept.
				frame = filter.apply(context, frame, null).getBitmap();
			} catch (ImageFilterException e) {
				// the frame shows unfiltered
			}
		}
		// The box uses the script's aspect ratio, so a 400 px wide object in a 16/9 movie is
		// clipped to 400 x 225.
		float height = width / aspectRatio;
		// Save and restore keep this clip and rotation away from the children drawn after the
		// content.
		canvas.save();
		canvas.clipRect(-width / 2, -height / 2, width / 2, height / 2);
		float scale = provider.getCrop().getImageScale();
		// The rotation is the video's own rotation less the crop's image rotation.
		canvas.rotate(provider.getRotateDegrees() - provider.getCrop().getImageRotate());
		float frameWidth = width * scale;
		// The frame keeps its pixel proportions, and the crop scale can make it larger than the
		// box.
		float frameHeight = frameWidth * frame.getHeight() / frame.getWidth();
		// The crop centre is a ratio of the frame: 0.5 leaves it centred, while 0.75 on an 800 px
		// frame gives -200, moving the frame left so that point sits at the box's centre.
		float cx = (0.5f - provider.getCrop().getImageCenterX()) * frameWidth;
		float cy = (0.5f - provider.getCrop().getImageCenterY()) * frameHeight;
		canvas.drawBitmap(frame, null, new RectF(cx - frameWidth / 2, cy - frameHeight / 2, cx + frameWidth / 2, cy + frameHeight / 2), paint);
		canvas.restore();
	}

	@Override
	void release(Context context) {
		provider.release();
		super.release(context);
	}
}
