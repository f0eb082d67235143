/*
 * The filter is fixed from the activity's selected index when the task is made. doInBackground
 * reports any failure as false instead of throwing. onPostExecute, on the main thread, turns that
 * into either a result intent and finish, or the error state.
 */
package com.ixneren.imagefilters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.ixneren.common.android.BitmapUtil;
import com.ixneren.collagemaker.lib.R;
import com.ixneren.common.android.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Applies the selected filter to the source image at full quality (up to MAX_SIZE a side), writes
 * it to the target path and ends the screen with it; on failure the screen shows an error.
 */
class FilterApplyTask extends AsyncTask<Void, Void, Boolean> {
	private static final int MAX_SIZE = 2048;

	private final FilterImageActivity activity;
	private final FilterType filter;

	FilterApplyTask(FilterImageActivity activity) {
		this.activity = activity;
		this.filter = FilterImageActivity.filterItems.get(activity.selectedIndex).filter;
	}

	void executeTask(Void[] params) {
		// The thread pool executor lets this run alongside other AsyncTasks instead of waiting
		// behind them on the default serial executor.
		executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			Bitmap decoded = BitmapUtil.decode(activity.sourceFilePath, MAX_SIZE, MAX_SIZE).getBitmap();
			if (decoded == null) {
				return false;
			}
			// Never scales up: 4096x3072 gives 0.5 and 2048x1536, while 1000x800 gives min(1,
			// 2.048) = 1 and stays as it is.
			float scale = Math.min(1, MAX_SIZE / (float) Math.max(decoded.getWidth(), decoded.getHeight()));
			// The scaled bitmap is copied as a mutable ARGB_8888 bitmap before the filter gets it.
			Bitmap bitmap = Bitmap.createScaledBitmap(decoded, Math.round(decoded.getWidth() * scale),
					Math.round(decoded.getHeight() * scale), true).copy(Bitmap.Config.ARGB_8888, true);
			bitmap = ImageFilter.forType(filter).apply(activity, bitmap, null).getBitmap();
			OutputStream out = new FileOutputStream(activity.targetFilePath);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} finally {
				out.close();
			}
			return true;
		} catch (ImageFilterException | IOException | OutOfMemoryError e) {
			Log.error(FilterImageActivity.TAG, "Could not apply " + filter, e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success) {
			Intent result = new Intent();
			result.putExtra("b", activity.targetFilePath);
			// The filter goes back by its enum name, the form FilterType.valueOf reads.
			result.putExtra("c", filter.name());
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();
		} else {
			activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			activity.showFilterError();
		}
	}
}
