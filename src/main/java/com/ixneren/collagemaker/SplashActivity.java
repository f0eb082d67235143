/*
 * Shows a splash layout while LoadTask runs, and startGallery then opens the gallery, starts
 * PostLaunchThread and finishes the splash so Back does not return to it. Analytics sessions open
 * on start and close on stop. addImageFileNames gathers the file names an Image refers to.
 */
package com.ixneren.collagemaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.common.android.AppServices;
import com.ixneren.common.android.Analytics;
import com.ixneren.common.android.collagemaker.model.Image;

import java.util.Set;

public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);

        new LoadTask(this).execute();
	}
	
	@Override
	protected void onStart() {
		AppServices.analytics.startSession(this);

		super.onStart();
	}

	@Override
	protected void onStop() {
		Analytics.stopSession(this);

		super.onStop();
	}

	static void startGallery(SplashActivity activity) {
		activity.startActivity(new Intent(activity, GalleryActivity.class));
		new PostLaunchThread(activity).start();
		// Finishing removes the splash from the back stack once the gallery has been launched.
		activity.finish();
	}

	// Adds the file names used by the image (original and filtered) to the set.
	static void addImageFileNames(Set<String> fileNames, Image image, String prefix) {
		String path = image.getPath();
		// A "file:" path keeps everything after the five-character scheme, so "file:/a/b.jpg" adds
		// "/a/b.jpg"; a path under prefix adds only its last segment, so "prefix/img/7.png" adds
		// "7.png"; any other path adds nothing.
		if (path.startsWith("file:")) {
			fileNames.add(path.substring(5));
		} else if (path.startsWith(prefix)) {
			fileNames.add(path.substring(path.lastIndexOf('/') + 1));
		}

		String filteredPath = image.getFilteredPath();
		// The filtered path is optional; when it is null only the original path's name is added.
		if (filteredPath != null) {
			if (filteredPath.startsWith("file:")) {
				fileNames.add(filteredPath.substring(5));
			} else if (filteredPath.startsWith(prefix)) {
				fileNames.add(filteredPath.substring(filteredPath.lastIndexOf('/') + 1));
			}
		}
	}
}
