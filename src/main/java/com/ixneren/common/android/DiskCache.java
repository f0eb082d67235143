package com.ixneren.common.android;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Files kept in a folder of the app's cache directory, by name.
 */
public class DiskCache {
	private final File dir;

	public DiskCache(Context context, String name) throws IOException {
		dir = new File(context.getCacheDir(), name);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Can't create cache directory " + dir);
		}
	}

	public String getFilePath(String fileName) {
		return new File(dir, fileName).getPath();
	}

	public boolean contains(String fileName) {
		return new File(dir, fileName).exists();
	}

	public void remove(String fileName) {
		new File(dir, fileName).delete();
	}

	/**
	 * Deletes the files last changed more than ageMillis ago.
	 */
	public void expireOlderThan(long ageMillis) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long limit = System.currentTimeMillis() - ageMillis;
		for (File file : files) {
			if (file.lastModified() < limit) {
				file.delete();
			}
		}
	}
}
