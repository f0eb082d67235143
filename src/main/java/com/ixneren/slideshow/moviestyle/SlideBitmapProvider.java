/*
 * Renders one slide into a bitmap at the slideshow's aspect ratio, at most 1280 pixels wide, under
 * a cache key. The full picture draws the background photo first and then each still top image in
 * list order. The copy from createStillImagesOverlay skips the background, so its stills lie on
 * the new bitmap's transparent pixels, and it has its own cache key. Images of type 4 are not
 * counted as still and are never drawn here.
 */
package com.ixneren.slideshow.moviestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.video.BitmapProvider;
import com.ixneren.common.android.video.CachedBitmapProvider;
import com.ixneren.slideshow.AspectRatio;
import com.ixneren.slideshow.model.Slide;
import com.ixneren.slideshow.model.Slideshow;

import java.io.File;

/**
 * The picture of one slide, frame-sized: its background photo and the still images over it
 * (animated stickers are script objects of their own).
 */
public class SlideBitmapProvider extends CachedBitmapProvider {
	/**
	 * One paint is shared by all instances; bitmap filtering smooths the scaled draws.
	 */
	private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Slideshow slideshow;
	private final String slideshowId;
	private final int slideIndex;
	/**
	 * True only for copies made by createStillImagesOverlay.
	 */
	private final boolean overlayOnly;
	private boolean keepAspect = true;

	public SlideBitmapProvider(Slideshow slideshow, String slideshowId, int slideIndex) {
		this(slideshow, slideshowId, slideIndex, false);
	}

	private SlideBitmapProvider(Slideshow slideshow, String slideshowId, int slideIndex, boolean overlayOnly) {
		this.slideshow = slideshow;
		this.slideshowId = slideshowId;
		this.slideIndex = slideIndex;
		this.overlayOnly = overlayOnly;
	}

	/**
	 * Whether the background photo keeps its aspect ratio (cropped to fill the frame) or is
	 * stretched to the frame.
	 */
	public void setKeepAspect(boolean keepAspect) {
		this.keepAspect = keepAspect;
	}

	/**
	 * Whether the slide has still images over its background.
	 */
	public boolean hasStillImages() {
		for (Image image : getSlide().getTopImages()) {
			if (isStill(image)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether every still image over the background has its file.
	 */
	public boolean hasAllStillImageFiles() {
		for (Image image : getSlide().getTopImages()) {
			// A still image with no path counts as missing; type-4 images are not checked.
			if (isStill(image) && (image.getPath() == null || !new File(image.getPath()).exists())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The still images over the background alone, on a transparent frame (to lay over a video).
	 */
	public BitmapProvider createStillImagesOverlay() {
		SlideBitmapProvider ret = new SlideBitmapProvider(slideshow, slideshowId, slideIndex, true);
		// The copy takes keepAspect as it is now; later setKeepAspect calls on this provider do
		// not reach it.
		ret.setKeepAspect(keepAspect);
		return ret;
	}

	private static boolean isStill(Image image) {
		return image.getType() != 4;
	}

	private Slide getSlide() {
		return slideshow.getSlide(slideIndex);
	}

	@Override
	public float getWidthToHeightRatio(Context context) {
		return AspectRatio.fromId(slideshow.getAspectRatioId()).getRatio();
	}

	@Override
	protected Bitmap makeBitmap(Context context, int screenWidth, int screenHeight) {
		// Width is the screen width clamped to 1..1280, and height follows the frame ratio. A
		// 1440-pixel screen at ratio 16/9 gives 1280x720.
		int width = Math.max(1, Math.min(screenWidth, 1280));
		int height = Math.max(1, Math.round(width / getWidthToHeightRatio(context)));
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		if (!overlayOnly) {
			drawImage(canvas, getSlide().getBackground(), width, height, true);
		}
		for (Image image : getSlide().getTopImages()) {
			if (isStill(image)) {
				drawImage(canvas, image, width, height, false);
			}
		}
		return frame;
	}

	@Override
	public String getCacheKey() {
		// The full picture and the overlay of the same slide get different keys.
		return "slide-" + slideshowId + "-" + slideIndex + (overlayOnly ? "-overlay" : "");
	}

	private void drawImage(Canvas canvas, Image image, int width, int height, boolean background) {
		if (image == null || image.getPath() == null) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the size, so a sample size can be chosen before any pixels
		// are loaded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.getPath(), options);
		// An unreadable file leaves the frame as it is.
		if (options.outWidth <= 0) {
			return;
		}
		// Uses the smaller of the two whole-number shrink ratios, so the decoded image is not
		// shrunk below the frame. A 4000x3000 photo for 1280x720 gives min(3, 4) = 3; the decoder
		// rounds that down to a power of two.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap source = BitmapFactory.decodeFile(image.getPath(), options);
		if (source == null) {
			return;
		}
		float w;
		float h;
		if (background && !keepAspect) {
			w = width;
			h = height;
		} else if (background) {
			// The larger ratio makes the photo cover the frame and crops the overflow. A 1000x1000
			// photo in 1280x720 gets 1.28 and becomes 1280x1280. The width ratio then zooms: at
			// 0.5 the photo is drawn twice as large, and the 0.01 floor prevents division by zero.
			float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
			w = source.getWidth() * scale / Math.max(0.01f, image.getWidthRatio());
			h = source.getHeight() * scale / Math.max(0.01f, image.getWidthRatio());
		} else {
			// A top image's width is a share of the frame width and its height keeps the source's
			// proportions: ratio 0.25 in a 1280 frame gives 320 wide.
			w = image.getWidthRatio() * width;
			h = w * source.getHeight() / source.getWidth();
		}
		float cx = background && !keepAspect ? width / 2f : image.getCenterXRatio() * width;
		float cy = background && !keepAspect ? height / 2f : image.getCenterYRatio() * height;
		canvas.save();
		// Rotation and mirroring turn around the image's center, and save/restore keeps them from
		// reaching the next image.
		canvas.rotate(image.getRotate(), cx, cy);
		if (image.isMirrored()) {
			canvas.scale(-1, 1, cx, cy);
		}
		canvas.drawBitmap(source, null, new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2), paint);
		canvas.restore();
		// The decoded source is freed at once; only the drawn frame is kept.
		source.recycle();
	}
}
