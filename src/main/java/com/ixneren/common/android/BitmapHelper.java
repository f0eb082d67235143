package com.ixneren.common.android;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapHelper {
	public static int getByteCount(Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	/**
	 * The rotation in degrees that the file's EXIF orientation asks for, 0 when it has none.
	 */
	public static int getRotation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
