package com.ixneren.common.android;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.content.catalog.ContentItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage helpers shared by the apps' own Files classes.
 */
public abstract class Files {
	/**
	 * The uri other apps get for a file of this app, e.g. to share it: the app's file provider
	 * serves it.
	 */
	public static Uri getUriForFile(Context context, File file) {
		return FileProvider.getUriForFile(context, AndroidUtil.getPackageName(context) + ".provider", file);
	}

	/**
	 * The full path of a file that content packs install, from its path inside the packs folder;
	 * null while external storage is not available.
	 */
	public static String getFullPath(Context context, String packPath) {
		String root = getContentRootDir(context);
		return root == null ? null : FileUtil.joinPath(root, packPath);
	}

	/**
	 * A path in the app's cache folder that no file holds yet.
	 */
	public static String getTempFilePath(Context context) {
		return new File(context.getCacheDir(), "tmp_" + System.nanoTime()).getPath();
	}

	/**
	 * The folder that holds the installed content packs, or null without external storage.
	 */
	public static String getContentRootDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		return dir == null ? null : FileUtil.joinPath(dir.getAbsolutePath(), "packs");
	}

	/**
	 * The file of a downloaded (external) animated sticker asset.
	 */
	public static String getAssetPath(Context context, AssetUri assetUri) {
		String root = getContentRootDir(context);
		return root == null ? null : FileUtil.joinPath(root, ContentItem.Type.ANIMATED_STICKER.getFolderName(), assetUri.getName());
	}

	/**
	 * Where a GIF picked for a sticker is downloaded to before it is converted.
	 */
	public static String getGifDownloadPath(Context context) {
		return FileUtil.joinPath(context.getCacheDir().getAbsolutePath(), "gif_download.gif");
	}

	/**
	 * Copies a raw resource to fileName in the subDir folder of the content root.
	 *
	 * @param overwrite false keeps a file that is already there
	 */
	public static void copyRawResource(Context context, int resId, String fileName, String subDir, boolean overwrite) throws IOException {
		String root = getContentRootDir(context);
		if (root == null) {
			throw new IOException("No storage for " + fileName);
		}
		File file = new File(FileUtil.joinPath(root, subDir, fileName));
		if (file.exists() && !overwrite) {
			return;
		}
		file.getParentFile().mkdirs();
		InputStream in = context.getResources().openRawResource(resId);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
