package com.ixneren.common.android.collagemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.BitmapUtil;
import com.ixneren.common.android.DecodedBitmap;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.model.StickerProvider;
import com.ixneren.common.android.media.model.AssetUri;

import java.io.File;

/**
 * Loads the bitmaps of collage images. Image paths are absolute, "file:NAME" for a file in the
 * document directory, or "sticker:" followed by an asset uri (or, in older documents, a sticker
 * id).
 */
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();
	private static final String FILE_PREFIX = "file:";
	private static final String STICKER_PREFIX = "sticker:";

	public static String resolvePath(String path, String documentDir) {
		if (path != null && path.startsWith(FILE_PREFIX)) {
			return FileUtil.joinPath(documentDir, path.substring(FILE_PREFIX.length()));
		}
		return path;
	}

	/**
	 * @param targetSize the side the bitmap will be drawn at
	 * @param sizeTolerance how much smaller than targetSize a sampled bitmap may be, 0.4 for 40%
	 * @return the bitmap, or null when it cannot be loaded
	 */
	public static Bitmap loadBitmap(Context context, String path, int targetSize, float sizeTolerance,
									String documentDir, StickerProvider stickerProvider) {
		if (path == null) {
			return null;
		}
		try {
			if (path.startsWith(STICKER_PREFIX)) {
				String sticker = path.substring(STICKER_PREFIX.length());
				// an installed sticker's id, else the asset uri itself
				AssetUri uri = stickerProvider == null ? null : stickerProvider.getStickerUri(context, sticker);
				if (uri == null) {
					uri = AssetUri.fromAssetUriString(sticker);
				}
				if (uri.isFromResources()) {
					int resId = uri.getResourceId(context);
					return resId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resId);
				}
				// pack stickers live in the packs' stickers directory
				path = new File(context.getExternalFilesDir(null), "packs/stickers/" + uri.toString()).getAbsolutePath();
			}
			int minSize = (int) (targetSize * (1 - sizeTolerance));
			return BitmapUtil.decode(resolvePath(path, documentDir), minSize, minSize).getBitmap();
		} catch (OutOfMemoryError e) {
			Log.error(TAG, "Out of memory loading " + path, e);
			return null;
		}
	}

	/**
	 * Loads an image file at about size x size.
	 */
	public static DecodedBitmap load(Context context, String path, int size) {
		return BitmapUtil.decode(path, size, size);
	}
}
