/*
 * onStartJob hands buildDatabase to a background thread and marks the job finished when it
 * returns. buildDatabase walks every image path in external media, calls detectFaces only for
 * paths with no cached result, and saves the database once at the end.
 */
package com.ixneren.facedetection;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.provider.MediaStore;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.media.model.ImageAreaOfInterest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the face database: looks for faces in each image of the device not yet in it, then saves
 * it. Runs in the faceDb process.
 */
public class CreateFaceDbService extends JobService {
	private static final int maxFaces = 3;
	private static final int maxImageSize = 512;

	@Override
	public boolean onStartJob(final JobParameters job) {
		AndroidUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				buildDatabase();
				// false asks the dispatcher not to reschedule a run that has completed.
				jobFinished(job, false);
			}
		});
		// true tells the dispatcher that the work goes on after this method returns.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters job) {
		// true asks for the job to be retried when it is stopped early.
		return true;
	}

	private void buildDatabase() {
		FaceDatabase db = FaceDatabase.getInstance();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Paths with a cached result are skipped, so a later run only scans images added
				// since.
				if (path != null && db.getCachedResult(path) == null) {
					db.putAreas(path, detectFaces(path));
				}
			}
		} finally {
			cursor.close();
		}
		try {
			db.save();
		} catch (IOException e) {
			HandledExceptionLoggerFactory.getLogger().logException(e);
		}
	}

	/**
	 * The faces in the image, relative to its size; null when it can't be read.
	 */
	private static List<ImageAreaOfInterest> detectFaces(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds-only decode loads no pixels; a non-positive size means the file isn't a
		// readable image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		// The longer side divided by 512 gives the sample size: 4000x3000 gives 7, which the
		// decoder rounds down to 4 for about 1000x750, and anything up to 1023 on its longer side
		// gives 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / maxImageSize);
		// the face detector takes RGB_565 bitmaps of even width only
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		if (bitmap.getWidth() % 2 != 0) {
			// An odd width drops its last column, e.g. 1001 becomes 1000.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
		}
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
		int count = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), maxFaces).findFaces(bitmap, faces);
		bitmap.recycle();
		List<ImageAreaOfInterest> areas = new ArrayList<>(count);
		PointF mid = new PointF();
		for (int i = 0; i < count; i++) {
			faces[i].getMidPoint(mid);
			float r = faces[i].eyesDistance();
			// Coordinates are divided by the detected bitmap's size, so a face at (500, 400) with
			// eye distance 100 in 1000x750 gives (0.4, 0.4, 0.6, 0.667); they aren't clamped, so
			// faces near an edge can fall outside 0 to 1.
			areas.add(new ImageAreaOfInterest((mid.x - r) / w, (mid.y - r) / h, (mid.x + r) / w, (mid.y + r) / h));
		}
		return areas;
	}
}
