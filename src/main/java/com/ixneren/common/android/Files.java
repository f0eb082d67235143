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
}
