/*
 * Shows a splash layout while SplashLoadTask runs, then hands over to the gallery: launchGallery
 * opens GalleryActivity, starts a preload thread and closes the splash. collectFilePaths turns an
 * image's original and filtered paths into entries for a set of files to keep.
 */
package com.ixneren.collagemaker.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.media.model.Image;

import java.util.Set;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		new SplashLoadTask(this).execute();
	}

	@Override
	protected void onStart() {
		AnalyticsFactory.getInstance().onActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		AnalyticsFactory.getInstance().onActivityStop(this);
		super.onStop();
	}


	final void launchGallery() {
		startActivity(new Intent(this, GalleryActivity.class));
		new GalleryPreloadThread(this).start();

		// Closing the splash removes it from the back stack, so Back from the gallery does not
		// return here.
		finish();
	}


	static void collectFilePaths(Set<String> filePathsToKeep, Image image, String filesPrefix) {
		String path = image.getPath();
		// Example: "file:/x/a.jpg" adds "/x/a.jpg"; filesPrefix + "sub/b.jpg" adds only "b.jpg";
		// any other path adds nothing, and the set absorbs duplicates.
		if (path.startsWith("file:")) {
			filePathsToKeep.add(path.substring("file:".length()));
		} else if (path.startsWith(filesPrefix)) {
			filePathsToKeep.add(path.substring(path.lastIndexOf('/') + 1));
		}

		String filteredPath = image.getFilteredPath();
		if (filteredPath != null) {
			if (filteredPath.startsWith("file:")) {
				filePathsToKeep.add(filteredPath.substring("file:".length()));
			} else if (filteredPath.startsWith(filesPrefix)) {
				filePathsToKeep.add(filteredPath.substring(filteredPath.lastIndexOf('/') + 1));
			}
		}
	}

}
