package com.ixneren.common.android.video;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * An outline in a movie, such as a photo's border. The path is in the object's own units: 1 wide,
 * centred on the origin. The stroke width is in units of the frame width.
 */
public class MoviePathObject extends MovieObject {
	private final Path path;
	private final float strokeWidth;
	private final Path framePath = new Path();
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	MoviePathObject(Path path, int color, float strokeWidth, int startMillis, int durationMillis) {
		super(startMillis, durationMillis);
		this.path = path;
		this.strokeWidth = strokeWidth;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
	}

	@Override
	void draw(Canvas canvas, int timeMillis, RectF frame) {
		float progress = getProgress(timeMillis);
		matrix.reset();
		postFrameTransform(matrix, progress, frame, 1);
		path.transform(matrix, framePath);
		paint.setStrokeWidth(strokeWidth * frame.width());
		paint.setAlpha(getAlphaAt(progress));
		canvas.drawPath(framePath, paint);
	}
}
