package com.ixneren.slideshow.moviestyle;

import com.ixneren.common.android.video.GlAnimatedMovieScript;
import com.ixneren.common.android.video.GlScriptObject;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.slideshow.ScriptUtil;

/**
 * Builds the movie of a slideshow in one transition style: each slide in turn, for an equal share
 * of the movie.
 */
public class Director {
	public enum Style {
		SHUFFLE, USA, MASK_HEART, MASK_CIRCLES, BREAKING_GLASS, FIRE, SLIDING_TILES, MASK_STAR, RIPPLE, DISSLOVE,
		CAROUSEL, FLIPPER, WHITE_FADE, BLACK_FADE, BOTTOM, TILEROTATE3D, PAN_AND_ZOOM, BREAKING_NEWS, SUNBEAM,
		SLIDER, FLASH, ROTATE3D, ROTATE, TILES, HINGE, CURTAINS, ROLLING, ZOOM_AND_ROTATE, ZIPPER, CLIP, BW,
		STRIPES, MASK_CIRCLE_OUT, MASK_CIRCLE_IN, MASK_DIAMONDS, MASK_CLOCKS, MASK_WIPERS, SUMO, CUT
	}

	private final Style style;

	private Director(Style style) {
		this.style = style;
	}

	/**
	 * The director of the style with the given name; an unknown or null name gives SHUFFLE.
	 */
	public static Director create(String styleName) {
		Style style = Style.SHUFFLE;
		if (styleName != null) {
			try {
				style = Style.valueOf(styleName);
			} catch (IllegalArgumentException e) {
				// stays SHUFFLE
			}
		}
		return new Director(style);
	}

	public Style getStyle() {
		return style;
	}

	/**
	 * Whether the style can be used: USA needs its content pack.
	 */
	public boolean isAvailable() {
		return style != Style.USA || ContentPacksManager.getInstance().getInstaller().isInstalled("usa_content");
	}

	public GlAnimatedMovieScript createMovieScript(DirectorContext dc, int durationMs) {
		GlAnimatedMovieScript script = new GlAnimatedMovieScript(dc.d(), durationMs);
		int count = dc.j().getSlideCount();
		for (int i = 0; i < count; i++) {
			int start = durationMs * i / count;
			GlScriptObject slide = ScriptUtil.createSlideObject(script, dc, i, 0, i);
			slide.setTimes(start, i == count - 1 ? -1 : durationMs * (i + 1) / count - start);
			script.b(slide);
		}
		return script;
	}
}
