package com.ixneren.slideshow.moviestyle;

/**
 * A decoration drawn over a whole slideshow.
 */
public class MovieDecorator {
	public enum Style {
		NONE, SNOW, UNDERWATER, BIRTHDAY, LOVE, CHRISTMAS, TELEVISION, SPRING, NIGHT, SPOOKY, CUSTOM, FRAME, SOLID_COLOR
	}
}
