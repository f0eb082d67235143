/*
 * Draws the backgrounds of up to the first four slides into a black square bitmap. Each is cropped
 * to its central square and decoded at a reduced size. A slide whose background path is null, a
 * video or unreadable leaves its cell black.
 */
package com.ixneren.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixneren.slideshow.model.Slideshow;

/**
 * A square picture of a slideshow: its first photos side by side.
 */
public class CollageMaker {
	private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * Up to four photos, in a 2x2 grid; one photo fills the square.
	 */
	public Bitmap createCollage(Context context, Slideshow slideshow, int size) {
		// At least 1 pixel on each side, since a bitmap can't have zero size.
		Bitmap collage = Bitmap.createBitmap(Math.max(1, size), Math.max(1, size), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(collage);
		canvas.drawColor(Color.BLACK);
		int count = Math.min(4, slideshow.getSlideCount());
		// Two or three photos still use the 2x2 grid, so the cells left over stay black.
		int cells = count <= 1 ? 1 : 2;
		int cell = size / cells;
		for (int i = 0; i < count; i++) {
			String path = slideshow.getSlide(i).getBackground().getPath();
			Bitmap photo = decode(path, cell);
			if (photo == null) {
				continue;
			}
			int side = Math.min(photo.getWidth(), photo.getHeight());
			// Central square: a 400x300 photo gives side 300 and the source rectangle (50, 0, 350,
			// 300).
			Rect src = new Rect((photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, (photo.getWidth() + side) / 2, (photo.getHeight() + side) / 2);
			// Cells fill row by row; for example, i = 3 lands at (cell, cell).
			int x = (i % cells) * cell;
			int y = (i / cells) * cell;
			canvas.drawBitmap(photo, src, new Rect(x, y, x + cell, y + cell), paint);
			photo.recycle();
		}
		return collage;
	}

	private static Bitmap decode(String path, int size) {
		if (path == null || VideoSupportUtil.isVideoFile(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0) {
			return null;
		}
		// Example: a 4000x3000 photo for a 128-pixel cell gives 3000 / 128 = 23, which the decoder
		// rounds down to a power of two, 16.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(1, size));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
