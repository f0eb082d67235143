package com.ixneren.common.android.media;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.Log;

import java.io.File;
import java.io.IOException;

/**
 * Copies the images that a document uses from outside its folder into the folder, so the document
 * keeps them when the originals are moved or deleted.
 */
public class NonDocumentImagesCopier {
	private static final String TAG = "NonDocumentImagesCopier";

	/**
	 * Copies the image through tmpPath (so a partly written file never stands under the final name)
	 * to a file in documentDir named after the image's full path, so images of the same name from
	 * different folders get different copies.
	 *
	 * @return the path of the copy; the given path when it is already in the folder, is missing,
	 * or the copy fails
	 */
	public static String copyToDocument(String path, String documentDir, String tmpPath) {
		if (path.startsWith(documentDir) || !FileUtil.exists(path)) {
			return path;
		}
		String target = FileUtil.joinPath(documentDir,
				Integer.toHexString(path.hashCode()) + "_" + FileUtil.getName(path));
		File targetFile = new File(target);
		if (targetFile.exists() && targetFile.length() == new File(path).length()) {
			return target;
		}
		try {
			FileUtil.copy(path, tmpPath);
			if (!new File(tmpPath).renameTo(targetFile)) {
				FileUtil.copy(tmpPath, target);
				new File(tmpPath).delete();
			}
			return target;
		} catch (IOException e) {
			Log.error(TAG, "Could not copy " + path, e);
			return path;
		}
	}
}
