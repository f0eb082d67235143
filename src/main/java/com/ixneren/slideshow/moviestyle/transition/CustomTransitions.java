package com.ixneren.slideshow.moviestyle.transition;

/**
 * The slideshow transitions that content packs add to the built-in ones. No content item type of
 * this program holds a transition, so the installed packs add none.
 */
public class CustomTransitions {
	private static final CustomTransitions instance = new CustomTransitions();

	public static CustomTransitions getInstance() {
		return instance;
	}

	/**
	 * Loads the transitions of the installed packs again, after a pack was installed; there are
	 * none to load.
	 */
	public void reload() {
	}
}
