package com.ixneren.collagemaker.lib;

/**
 * The styles a collage movie can be made in. A collage keeps its style's name as its animation id.
 */
public class MovieStyle {
	public enum Style {
		LARGE_PAN, BEATER, DROP_INTO_HOLE, ROTATE_INTO_HOLE, FLIPPER, ONE_BY_ONE, ROTATE3D, SLIDER, WHITE_FADE, BLACK_FADE
	}
}
