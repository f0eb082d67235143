package com.ixneren.common.android.bitmaps;

import android.graphics.Bitmap;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A bitmap storage
 *
 */
public class BitmapStorage {

	private static final String tag = BitmapStorage.class.getSimpleName();
	private final String directory;
	
	/**
	 * Construct the object 
	 * @param directory the directory to store the bitmaps in
	 */
	public BitmapStorage(String directory) {
		this.directory = directory;

		// Bitmaps live in five numbered subdirectories, 0 to 4, and compressAll visits the same
		// five.
		for (int i = 0; i < 5; i++) {
			String dir = FileUtil.joinPath(directory, String.valueOf(i));
			FileUtil.ensureDirectoryExists(dir, true);
		}

	}
	
	/**
	 * Save a bitmap as PNG (LOSSLESS) 
	 * @param path the target file
	 * @param bitmap the bitmap to save
	 * @throws IOException if failed to save
	 */
	private void writePng(File path, Bitmap bitmap) throws IOException {
		path.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			try {
				fos = new FileOutputStream(path);			
				// The quality argument has no effect on PNG output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		} catch (FileNotFoundException io) {
			throw new IOException(io);
		}
	}
	
	/**
	 * Compress all raw bitmap files in the storage directories as PNG.
	 * This is a blocking operation - it will take a while. 
	 * @throws IOException if it failed 
	 */
	public void compressAll() throws IOException  {
		for (int i = 0; i < 5; i++) {
			String dir = FileUtil.joinPath(directory, String.valueOf(i));

			File directory = new File(dir);
			File[] files = directory.listFiles();
			// listFiles gives null for a missing or unreadable directory. This ends the scan, so
			// later numbered directories are not visited.
			if (files == null) {
				return;
			}

			
			for (File f : files) {
				String filepath = f.getAbsolutePath();
				
				// Only load and write errors are caught; an IOException from this check leaves the
				// method.
				if (RawBitmapFile.hasValidHeader(filepath)) {
					try {
						Bitmap b = RawBitmapFile.loadBitmap(filepath);
						// The PNG replaces the raw file at the same path, so a later run no longer
						// sees a valid header and skips it.
						writePng(f, b);
					} catch (Throwable t) {
						Log.error(tag, "Got Error, skipping: ", t);
					}
				}
			}
		}

	}
}
