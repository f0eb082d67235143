package com.ixneren.slideshow.moviestyle;

import com.ixneren.common.android.video.GlAnimatedMovieScript;
import com.ixneren.common.android.video.GlScriptObject;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.slideshow.ScriptUtil;

import java.util.Random;

/**
 * Builds the movie of a slideshow in one transition style: each slide in turn, for an equal share
 * of the movie, coming in over the one before as the style has it.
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
		GlAnimatedMovieScript script = new GlAnimatedMovieScript(dc.getAspectRatio(), durationMs);
		int count = dc.getSlideshow().getSlideCount();
		Random random = new Random(dc.getSlideshowId().hashCode());
		Style[] styles = Style.values();
		for (int i = 0; i < count; i++) {
			int start = durationMs * i / count;
			GlScriptObject slide = ScriptUtil.createSlideObject(script, dc, i, 0, i);
			slide.setTimes(start, i == count - 1 ? -1 : durationMs * (i + 1) / count - start);
			if (i > 0) {
				// SHUFFLE takes another style for each slide
				setEntry(slide, style == Style.SHUFFLE ? styles[1 + random.nextInt(styles.length - 1)] : style);
				// the slide before stays under the incoming one until it is in place
				previousEnd(script, dc, i - 1, start);
			}
			script.addObject(slide);
		}
		return script;
	}

	private static final int transitionMs = 600;

	private void previousEnd(GlAnimatedMovieScript script, DirectorContext dc, int index, int start) {
		if (style == Style.CUT) {
			return;
		}
		GlScriptObject under = ScriptUtil.createSlideObject(script, dc, index, 0, -1);
		under.setTimes(start, transitionMs);
		script.addObject(under);
	}

	private static void setEntry(GlScriptObject slide, Style style) {
		switch (style) {
			case CUT:
				break;
			case SLIDER: case SLIDING_TILES: case BOTTOM: case CAROUSEL: case ROLLING: case CURTAINS:
			case ZIPPER: case STRIPES: case CLIP: case BREAKING_NEWS: case MASK_WIPERS:
				slide.setEntry(transitionMs, 1f, 1f, 0f, 1f);
				break;
			case PAN_AND_ZOOM: case SUMO: case RIPPLE: case SUNBEAM: case FIRE:
				slide.setEntry(transitionMs, 0f, 1.4f, 0f, 0f);
				break;
			case ZOOM_AND_ROTATE: case ROTATE: case ROTATE3D: case TILEROTATE3D: case FLIPPER: case HINGE:
				slide.setEntry(transitionMs, 0f, 0.3f, -90f, 0f);
				break;
			case MASK_HEART: case MASK_CIRCLES: case MASK_STAR: case MASK_CIRCLE_OUT: case MASK_CIRCLE_IN:
			case MASK_DIAMONDS: case MASK_CLOCKS: case TILES:
				slide.setEntry(transitionMs, 0f, 0f, 0f, 1f);
				break;
			default:
				// dissolves, fades, flashes and the rest cross-fade
				slide.setEntry(transitionMs, 0f, 1f, 0f, 0f);
				break;
		}
	}
}
