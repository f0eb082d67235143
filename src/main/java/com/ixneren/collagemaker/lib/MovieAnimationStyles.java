/*
 * Builds a fixed list of ten styles, each keyed by its MovieStyle.Style constant's name and paired
 * with an icon drawable and a label string. A collage stores that name as its animation id, and
 * positions in the list are the indexes getStyle takes.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;

import com.ixneren.common.android.media.model.MovieAnimationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The movie styles the user can pick, with their icons and labels, in MovieStyle's order.
 */
public class MovieAnimationStyles {
	/**
	 * The order of the add calls sets both the order shown to the user and the index getStyle
	 * expects.
	 */
	private final List<MovieAnimationStyle> styles = new ArrayList<>();

	public MovieAnimationStyles(Context context) {
		add(MovieStyle.Style.LARGE_PAN, R.drawable.movie_style_large_pan, R.string.movie_style_large_pan);
		add(MovieStyle.Style.BEATER, R.drawable.movie_style_beater, R.string.movie_style_beater);
		add(MovieStyle.Style.DROP_INTO_HOLE, R.drawable.movie_style_drop_into_hole, R.string.movie_style_drop_into_hole);
		add(MovieStyle.Style.ROTATE_INTO_HOLE, R.drawable.movie_style_rotate_into_hole, R.string.movie_style_rotate_into_hole);
		add(MovieStyle.Style.FLIPPER, R.drawable.movie_style_flipper, R.string.movie_style_flipper);
		add(MovieStyle.Style.ONE_BY_ONE, R.drawable.movie_style_one_by_one, R.string.movie_style_one_by_one);
		add(MovieStyle.Style.ROTATE3D, R.drawable.movie_style_rotate3d, R.string.movie_style_rotate3d);
		add(MovieStyle.Style.SLIDER, R.drawable.movie_style_slider, R.string.movie_style_slider);
		add(MovieStyle.Style.WHITE_FADE, R.drawable.movie_style_white_fade, R.string.movie_style_white_fade);
		add(MovieStyle.Style.BLACK_FADE, R.drawable.movie_style_black_fade, R.string.movie_style_black_fade);
	}

	private void add(MovieStyle.Style style, int iconResId, int labelResId) {
		// The stored id is the enum constant's name, so renaming a constant means a saved
		// animation id no longer matches it, and MovieDirector then falls back to the first style.
		styles.add(new MovieAnimationStyle(style.name(), iconResId, labelResId));
	}

	public List<MovieAnimationStyle> getStyles() {
		return styles;
	}

	public MovieAnimationStyle getStyle(int index) {
		// The index must lie in 0..9; anything else throws IndexOutOfBoundsException.
		return styles.get(index);
	}
}
