/*
 * Static catalogue of movie decorator styles for a picker. Each entry pairs a style's enum name
 * with a label string and a preview drawable. The list is filled once when the class loads, in the
 * order the options are added, and getOptions hands out that same list.
 */
package com.ixneren.slideshow;

import com.ixneren.slideshow.lib.R;
import com.ixneren.slideshow.moviestyle.MovieDecorator;

import java.util.ArrayList;
import java.util.List;

public abstract class MovieDecoratorList {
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
	 * Entries keep the order of the addOption calls below; nothing removes or sorts them.
	 */
	private static final List<Option> OPTIONS = new ArrayList<Option>();

	static {
		addOption(MovieDecorator.Style.NONE, R.string.F, R.drawable.l1);
		addOption(MovieDecorator.Style.SNOW, R.string.G, R.drawable.r1);
		addOption(MovieDecorator.Style.UNDERWATER, R.string.K, R.drawable.x1);
		addOption(MovieDecorator.Style.BIRTHDAY, R.string.A, R.drawable.f1);
		addOption(MovieDecorator.Style.LOVE, R.string.D, R.drawable.j1);
		addOption(MovieDecorator.Style.CHRISTMAS, R.string.B, R.drawable.y1);
		addOption(MovieDecorator.Style.TELEVISION, R.string.J, R.drawable.u1);
		addOption(MovieDecorator.Style.SPRING, R.string.I, R.drawable.t1);
		addOption(MovieDecorator.Style.NIGHT, R.string.E, R.drawable.k1);
		addOption(MovieDecorator.Style.SPOOKY, R.string.H, R.drawable.s1);
		addOption(MovieDecorator.Style.CUSTOM, R.string.C, R.drawable.E0);
		addOption(MovieDecorator.Style.FRAME, R.string.X0, R.drawable.a0);
		addOption(MovieDecorator.Style.SOLID_COLOR, R.string.s, R.drawable.g0);
	}

	private static void addOption(MovieDecorator.Style style, int stringResId, int drawableResId) {
		// Stored under style.name(), so the name equals the enum constant, e.g. SNOW gives "SNOW".
		OPTIONS.add(new Option(style.name(), stringResId, drawableResId));
	}

	/**
	 * Returns the shared list itself, not a copy, so a change by one caller is seen by all the
	 * others.
	 */
	public static List<Option> getOptions() {
		return OPTIONS;
	}

}
