package com.ixneren.collagemaker.lib;

import android.os.AsyncTask;

/**
 * Loads the collage assets off the UI thread while the splash shows, then opens the gallery.
 */
class SplashLoadTask extends AsyncTask<Void, Void, Void> {

	private final SplashActivity activity;

	SplashLoadTask(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Assets.getInstance(activity);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.launchGallery();
	}
}
