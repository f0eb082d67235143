package com.ixneren.common.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads the cover of a CoverFlowView item, width x height with its reflection below, and hands it
 * to the item on the UI thread.
 */
class ItemBitmapLoader implements Runnable {
	private final CoverFlowView view;
	private final CoverFlowView.CoverItem item;
	private final int width;
	private final int height;
	private final int reflectionOffset;
	private final Resources resources;

	ItemBitmapLoader(CoverFlowView view, CoverFlowView.CoverItem item, int width, int height, int reflectionOffset,
			Resources resources) {
		this.view = view;
		this.item = item;
		this.width = width;
		this.height = height;
		this.reflectionOffset = reflectionOffset;
		this.resources = resources;
	}

	@Override
	public void run() {
		Bitmap source = BitmapFactory.decodeResource(resources, item.imageResId);
		final Bitmap cover = source == null ? null
				: BitmapUtil.addReflection(Bitmap.createScaledBitmap(source, width, height, true), reflectionOffset, 0);
		view.post(new Runnable() {
			@Override
			public void run() {
				item.bitmap = cover;
				item.loading = false;
				view.invalidate();
			}
		});
	}
}
