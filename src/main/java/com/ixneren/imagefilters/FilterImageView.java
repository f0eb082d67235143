/*
 * Draws a preview image that is scaled to fit and centered in the view. It shows either the
 * decoded source or a same-sized filtered bitmap that the activity fills. Loading starts once both
 * a path and a non-zero size are known, from setSourceBitmapPath or onSizeChanged, whichever comes
 * last. It ends by notifying the BitmapsAllocatedListener.
 */
package com.ixneren.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.android.BitmapUtil;
import com.ixneren.common.android.DecodedBitmap;

public class FilterImageView extends View {

	private Matrix drawMatrix = new Matrix();

	private Bitmap sourceBitmap;
	private Bitmap filteredBitmap;
	private Paint paint = new Paint();
	private BitmapsAllocatedListener bitmapsAllocatedListener;
	private boolean showFiltered = false;

	private String imagePath;

	public FilterImageView(Context context) {
		super(context);
		initPaint();
	}

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public FilterImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint.setFilterBitmap(true);
	}

	Bitmap getSourceBitmap() {
		return sourceBitmap;
	}

	Bitmap getFilteredBitmap() {
		return filteredBitmap;
	}

	void setShowFiltered(boolean showFiltered) {
		this.showFiltered = showFiltered;
		invalidate();
	}

	public void setSourceBitmapPath(String path) {
		imagePath = path;
		if (getWidth() > 0 && getHeight() > 0) {
			loadBitmaps();
		}
	}

	public void setOnBitmapsAllocatedListener(BitmapsAllocatedListener listener) {
		bitmapsAllocatedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);

		if (w > 0 && h > 0 && imagePath != null) {
			loadBitmaps();
		}
	}

	public void recycleBitmaps() {
		sourceBitmap.recycle();
		sourceBitmap = null;

		filteredBitmap.recycle();
		filteredBitmap = null;
	}

	private void loadBitmaps() {
		if (imagePath == null) {
			return;
		}

		// Cleared first so a failed decode leaves both null and onDraw draws nothing.
		sourceBitmap = null;
		filteredBitmap = null;

		int targetWidth = getWidth();
		int targetHeight = getHeight();

		Point imageSize = BitmapUtil.getImageSize(imagePath);
		int imageWidth = Math.max(1, imageSize.x);
		int imageHeight = Math.max(1, imageSize.y);

		// Example: a 4000x3000 image in a 1000x800 view gives round(4.0)=4 and round(3.75)=4, so
		// factor 4 and a decode request of 1000x750; an image smaller than the view rounds to 0,
		// which is raised to 1.
		int wDivisor = Math.round((float)imageWidth / targetWidth);
		int hDivisor = Math.round((float)imageHeight / targetHeight);

		int factor = Math.max(wDivisor, hDivisor);
		factor = Math.max(1, factor);

		DecodedBitmap loadInfo = BitmapUtil.decode(imagePath, imageWidth / factor, imageHeight / factor);

		if (loadInfo != null) {
			sourceBitmap = loadInfo.getBitmap();

			float widthRatio = (float) targetWidth/sourceBitmap.getWidth();
			float heightRatio = (float) targetHeight/sourceBitmap.getHeight();
			// Fits the whole bitmap in the view but enlarges it at most twofold; a bitmap decoded
			// at 1000x750 in a 1000x800 view gets min(1.0, 1.067) = 1.0.
			float scaledSize = Math.min(2.0f,Math.min(widthRatio, heightRatio));
			drawMatrix.reset();
			// Moves the bitmap's center to the origin, scales around it, then moves it to the
			// view's center.
			drawMatrix.postTranslate(-sourceBitmap.getWidth()/2, -sourceBitmap.getHeight()/2);
			drawMatrix.postScale(scaledSize, scaledSize);
			drawMatrix.postTranslate(getWidth()/2, getHeight()/2);

			// Same size as the source so a filter pass can copy it pixel for pixel.
			filteredBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

			if (bitmapsAllocatedListener!=null) {
				bitmapsAllocatedListener.onBitmapsAllocated();
			}
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Bitmap bitmap = sourceBitmap;
		if (showFiltered) {
			bitmap = filteredBitmap;
		}

		if (bitmap != null) {
			canvas.drawBitmap(bitmap, drawMatrix, paint);
		}

	}


}
