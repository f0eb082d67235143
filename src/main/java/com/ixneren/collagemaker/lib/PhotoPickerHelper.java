package com.ixneren.collagemaker.lib;

import android.app.Activity;

import com.ixneren.photopicker.PhotoPickerActivity;

/**
 * Sets up the photo picker for a document.
 */
public class PhotoPickerHelper {
	/**
	 * @param outputDir the document folder, where images the picker makes are saved
	 */
	public static PhotoPickerActivity.IntentBuilder createIntentBuilder(Activity activity, String outputDir) {
		return new PhotoPickerActivity.IntentBuilder(activity, outputDir);
	}
}
