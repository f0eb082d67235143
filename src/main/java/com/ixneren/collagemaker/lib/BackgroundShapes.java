package com.ixneren.collagemaker.lib;

import com.ixneren.common.android.collagemaker.BackgroundShapeProvider;

/**
 * The background outlines: the plain square first, then squares with ever rounder corners.
 */
public class BackgroundShapes extends BackgroundShapeProvider {
	static {
		register("rect0", R.drawable.shape_rect0, 0);
		register("rrect1", R.drawable.shape_rrect1, 0.1f);
		register("rrect2", R.drawable.shape_rrect2, 0.25f);
		register("rrect3", R.drawable.shape_rrect3, 0.5f);
	}
}
