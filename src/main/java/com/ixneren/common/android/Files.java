package com.ixneren.common.android;

import android.content.Context;
import android.net.Uri;

import com.ixneren.common.FileUtil;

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
	 * The full path of a file that content packs install, from its path inside the packs folder;
	 * null while external storage is not available.
	 */
	public static String getFullPath(Context context, String packPath) {
		File dir = context.getExternalFilesDir(null);
		return dir == null ? null : FileUtil.joinPath(dir.getAbsolutePath(), "packs", packPath);
	}

	/**
	 * A path in the app's cache folder that no file holds yet.
	 */
	public static String getTempFilePath(Context context) {
		return new File(context.getCacheDir(), "tmp_" + System.nanoTime()).getPath();
	}
}
