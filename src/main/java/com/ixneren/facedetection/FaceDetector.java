package com.ixneren.facedetection;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds faces in a bitmap with the platform's face detector. Each face comes as the square around
 * its eyes' midpoint, one eye distance to each side.
 */
public class FaceDetector {
	private static final int preferredImageSize = 512;

	public enum FaceDetectionMode {
		FACE_RECTS_WITH_EXTRA_INFO
	}

	public boolean supports(FaceDetectionMode mode) {
		return mode == FaceDetectionMode.FACE_RECTS_WITH_EXTRA_INFO;
	}

	/**
	 * @return the size of the longer image side that detection works best at
	 */
	public int getPreferredImageSize() {
		return preferredImageSize;
	}

	/**
	 * @return the faces' rects in the bitmap's pixels, at most maxFaces
	 */
	public List<RectF> detect(Bitmap bitmap, int maxFaces, FaceDetectionMode mode) {
		// the platform detector takes RGB_565 bitmaps of even width only
		int width = bitmap.getWidth() - bitmap.getWidth() % 2;
		Bitmap input = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.RGB_565);
		new android.graphics.Canvas(input).drawBitmap(bitmap, 0, 0, null);
		android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[maxFaces];
		int count = new android.media.FaceDetector(width, input.getHeight(), maxFaces).findFaces(input, faces);
		input.recycle();
		List<RectF> result = new ArrayList<>(count);
		PointF mid = new PointF();
		for (int i = 0; i < count; i++) {
			faces[i].getMidPoint(mid);
			float r = faces[i].eyesDistance();
			result.add(new RectF(mid.x - r, mid.y - r, mid.x + r, mid.y + r));
		}
		return result;
	}
}
