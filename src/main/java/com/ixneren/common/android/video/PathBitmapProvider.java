/*
 * Draws the path once into an ARGB bitmap that is as wide as the screen width passed in. A request
 * for a different width drops the cached bitmap before the base class load runs. The ratio comes
 * from the constructor, so it is known before any load.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A filled path as a bitmap. The path is in units of the bitmap's width, centred on the origin.
 */
public class PathBitmapProvider extends CachedBitmapProvider {
	private final Path path;
	private final float aspectRatio;
	private final int color;
	private final int layer;
	private final float z;

	public PathBitmapProvider(Path path, float aspectRatio, int color, int layer, float z) {
		this.path = path;
		this.aspectRatio = aspectRatio;
		this.color = color;
		this.layer = layer;
		this.z = z;
	}

	@Override
	public Bitmap loadBitmap(Context context, int screenWidth, int screenHeight) {
		// made again for another width
		if (bitmap != null && bitmap.getWidth() != Math.max(1, screenWidth)) {
			// Compares against the same max(1, …) that makeBitmap uses, so a bitmap made for a
			// width of 0 is kept when 1 is asked for.
			bitmap = null;
		}
		return super.loadBitmap(context, screenWidth, screenHeight);
	}

	@Override
	protected Bitmap makeBitmap(Context context, int screenWidth, int screenHeight) {
		int width = Math.max(1, screenWidth);
		// Example: width 600 at aspectRatio 1.5 gives height 400.
		int height = Math.max(1, Math.round(width / aspectRatio));
		Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Path scaled = new Path();
		Matrix matrix = new Matrix();
		matrix.setScale(width, width);
		// Scales first, then moves the origin to the centre. An x of -0.5 lands on pixel 0 and 0.5
		// lands on 600. A y of ±1/3 spans the 400 rows.
		matrix.postTranslate(width / 2f, height / 2f);
		path.transform(matrix, scaled);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		new Canvas(ret).drawPath(scaled, paint);
		return ret;
	}

	@Override
	public float getWidthToHeightRatio(Context context) {
		return aspectRatio;
	}

	@Override
	public String getCacheKey() {
		return "path-" + System.identityHashCode(this);
	}
}
