/*
 * Catalogue of transition director styles, each pairing a style's enum name with a label string
 * and a preview drawable. initOptions rebuilds two lists: options holds every entry added, and
 * availableOptions holds only those whose Director reports isAvailable. The USA entry is added
 * only while its content pack is installed, so calling initOptions again after an install picks it
 * up. The static block runs it once when the class loads.
 */
package com.ixneren.slideshow;

import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.slideshow.lib.R;
import com.ixneren.slideshow.moviestyle.Director;

import java.util.ArrayList;
import java.util.List;

public abstract class MovieDirectorList {
	static class Option {

		public int getDrawableResId() {
			return drawableResId;
		}

		public String getName() {
			return name;
		}

		public int getStringResId() {
			return stringResId;
		}

		private String name;
		private int stringResId;
		private int drawableResId;

		private Option(String name, int stringResId, int drawableResId) {
			this.name = name;
			this.stringResId = stringResId;
			this.drawableResId = drawableResId;
		}
	}

	/**
	 * Every added option, in addOption order.
	 */
	private static List<Option> options;
	/**
	 * The subset of options whose Director is available, in the same order and sharing the same
	 * Option objects.
	 */
	private static List<Option> availableOptions;

	static {
		initOptions();
	}

	/**
	 * Creates a Director from the style name only to test isAvailable; the option goes into
	 * options in either case.
	 */
	private static void addOption(Director.Style style, int stringResId, int drawableResId) {
		Option option = new Option(style.name(), stringResId, drawableResId);
		options.add(option);
		Director director = Director.create(style.name());
		if(director.isAvailable()) {
			availableOptions.add(option);
		}
	}

	/**
	 * The installer is asked each time initOptions runs, so the result follows the pack's state at
	 * that moment.
	 */
	private static void addOptionIfContentInstalled(String contentPackName, Director.Style style, int stringResId, int drawableResId) {
		if(ContentPacksManager.getInstance().getInstaller().isInstalled(contentPackName)) {
			addOption(style, stringResId, drawableResId);
		}
	}

	/**
	 * Returns the current list itself; after initOptions, a list returned earlier keeps its old
	 * contents because fresh lists are assigned.
	 */
	public static List<Option> getOptions() {
		return options;
	}

	public static List<Option> getAvailableOptions() {
		return availableOptions;
	}

	/**
	 * Both lists are replaced with new ones rather than cleared, so repeated calls never duplicate
	 * entries. SHUFFLE always comes first and the USA entry, when present, second.
	 */
	public static void initOptions() {
		options = new ArrayList<>();
		availableOptions = new ArrayList<>();

		addOption(Director.Style.SHUFFLE, R.string.k0, R.drawable.p1);

		addOptionIfContentInstalled("usa_content", Director.Style.USA, R.string.h3, R.drawable.f2);

		addOption(Director.Style.MASK_HEART, R.string.b0, R.drawable.h2);
		addOption(Director.Style.MASK_CIRCLES, R.string.R, R.drawable.T1);
		addOption(Director.Style.BREAKING_GLASS, R.string.P, R.drawable.O1);
		addOption(Director.Style.FIRE, R.string.Y, R.drawable.e2);
		addOption(Director.Style.SLIDING_TILES, R.string.m0, R.drawable.v2);
		addOption(Director.Style.MASK_STAR, R.string.o0, R.drawable.x2);
		addOption(Director.Style.RIPPLE, R.string.g0, R.drawable.n2);
		addOption(Director.Style.DISSLOVE, R.string.T, R.drawable.b2);
		addOption(Director.Style.CAROUSEL, R.string.S, R.drawable.g1);
		addOption(Director.Style.FLIPPER, R.string.a0, R.drawable.i1);
		addOption(Director.Style.WHITE_FADE, R.string.v0, R.drawable.d2);
		addOption(Director.Style.BLACK_FADE, R.string.O, R.drawable.c2);
		addOption(Director.Style.BOTTOM, R.string.u0, R.drawable.s2);
		addOption(Director.Style.TILEROTATE3D, R.string.s0, R.drawable.v1);
		addOption(Director.Style.PAN_AND_ZOOM, R.string.f0, R.drawable.m1);
		addOption(Director.Style.BREAKING_NEWS, R.string.Q, R.drawable.l2);
		addOption(Director.Style.SUNBEAM, R.string.r0, R.drawable.z2);
		addOption(Director.Style.SLIDER, R.string.l0, R.drawable.q1);
		addOption(Director.Style.FLASH, R.string.Z, R.drawable.h1);
		addOption(Director.Style.ROTATE3D, R.string.j0, R.drawable.o1);
		addOption(Director.Style.ROTATE, R.string.i0, R.drawable.n1);
		addOption(Director.Style.TILES, R.string.t0, R.drawable.w1);
		addOption(Director.Style.HINGE, R.string.c0, R.drawable.k2);
		addOption(Director.Style.CURTAINS, R.string.V, R.drawable.W1);
		addOption(Director.Style.ROLLING, R.string.h0, R.drawable.o2);
		addOption(Director.Style.ZOOM_AND_ROTATE, R.string.y0, R.drawable.E2);
		addOption(Director.Style.ZIPPER, R.string.x0, R.drawable.D2);
		addOption(Director.Style.CLIP, R.string.U, R.drawable.w2);
		addOption(Director.Style.BW, R.string.r1, R.drawable.P1);
		addOption(Director.Style.STRIPES, R.string.p0, R.drawable.m2);
		addOption(Director.Style.MASK_CIRCLE_OUT, R.string.e0, R.drawable.S1);
		addOption(Director.Style.MASK_CIRCLE_IN, R.string.d0, R.drawable.R1);
		addOption(Director.Style.MASK_DIAMONDS, R.string.X, R.drawable.Z1);
		addOption(Director.Style.MASK_CLOCKS, R.string.n0, R.drawable.V1);
		addOption(Director.Style.MASK_WIPERS, R.string.w0, R.drawable.C2);
		addOption(Director.Style.SUMO, R.string.q0, R.drawable.c3);
		addOption(Director.Style.CUT, R.string.W, R.drawable.X1);
	}
}
