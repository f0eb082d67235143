/*
 * Supplies the fully rendered collage as one bitmap for movie playback. It renders on first load
 * and keeps the bitmap for the life of the provider, and it reports a 1:1 aspect ratio.
 */
package com.ixneren.collagemaker.lib.moviestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixneren.collagemaker.lib.Files;
import com.ixneren.collagemaker.lib.Stickers;
import com.ixneren.collagemaker.lib.Textures;
import com.ixneren.common.android.collagemaker.CollageRenderer;
import com.ixneren.common.android.video.BitmapProvider;

public class CollageBitmapProvider extends BitmapProvider {

	private DirectorContext directorContext;
	private Bitmap collageBitmap;
	private String cacheKey;

	public CollageBitmapProvider(DirectorContext directorContext) {
		this.directorContext = directorContext;
		// The key is built from the collage id, so providers for the same collage share it.
		cacheKey = "collage:" + directorContext.getCollageId();
	}

	@Override
	public Bitmap getBitmap() {
		return collageBitmap;
	}

	@Override
	public String getCacheKey() {
		return cacheKey;
	}

	@Override
	public boolean isLoaded() {
		return collageBitmap != null;
	}

	@Override
	public Bitmap loadBitmap(Context context, int screenWidth, int screenHeight) {
		// Rendered only on the first load. Later calls return that bitmap even for a different
		// screen size, and releaseBitmap keeps it. Only screenWidth reaches the renderer, and
		// getWidthToHeightRatio reports 1.
		if (collageBitmap == null) {
			CollageRenderer cr = new CollageRenderer();
			// The document folder comes from the director context's own Context, while rendering
			// uses the context passed in.
			String documentDir = Files.getDocumentDir(directorContext.getContext(), directorContext.getCollageId());
			// Rendered at screenWidth on black with fresh Textures and Stickers instances.
			// Constructing Textures registers the built-in textures if they are not loaded yet.
			collageBitmap = cr.renderCollage(context, directorContext.getCollage(), screenWidth, Color.BLACK, documentDir, 
					directorContext.getLayoutProvider(), directorContext.getShapeProvider(), directorContext.getFrameProvider(), 
					new Textures(context), new Stickers(), null);
		}

		return collageBitmap;
	}

	@Override
	public float getWidthToHeightRatio(Context context) {
		return 1;
	}

	@Override
	public void releaseBitmap(Context context) {
	}

}
