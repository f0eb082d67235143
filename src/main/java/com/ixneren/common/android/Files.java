package com.ixneren.common.android;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Storage helpers shared by the apps' own Files classes.
 */
public abstract class Files {
	/**
	 * The uri other apps get for a file of this app, e.g. to share it.
	 */
	public static Uri getUriForFile(Context context, File file) {
		return Uri.fromFile(file);
	}

	/**
	 * A path in the app's cache folder that no file holds yet.
	 */
	public static String getTempFilePath(Context context) {
		return new File(context.getCacheDir(), "tmp_" + System.nanoTime()).getPath();
	}
}
