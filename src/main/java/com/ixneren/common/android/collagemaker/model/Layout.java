package com.ixneren.common.android.collagemaker.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Layout {
	private String id;
	private String theme;
	private int iconResourceId;
	private boolean fullscreen;
	private List<Hole> holes;

	public Layout() {
	}

	/**
	 * A layout listed to the user, shown by its icon.
	 *
	 * @param fullscreen true when the holes tile the whole canvas
	 */
	public Layout(String id, String theme, int iconResourceId, boolean fullscreen, Hole... holes) {
		this.id = id;
		this.theme = theme;
		this.iconResourceId = iconResourceId;
		this.fullscreen = fullscreen;
		this.holes = new ArrayList<Hole>(Arrays.asList(holes));
	}

	/**
	 * A layout without an icon, used by templates only, so it is hidden from the layout lists.
	 */
	public Layout(String id, String theme, Hole... holes) {
		this(id, theme, 0, false, holes);
	}

	public String getId() {
		return id;
	}

	public String getTheme() {
		return theme;
	}

	public List<Hole> getHoles() {
		return holes;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	public boolean isHidden() {
		return iconResourceId == 0;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	/**
	 * Hole edges can be dragged only when every hole is a rectangle.
	 */
	public boolean supportsHoleOverrides() {
		for (Hole hole : holes) {
			if (hole.getPoints().length != 2) {
				return false;
			}
		}
		return !holes.isEmpty();
	}

	/**
	 * Copies the hole list, so holes can be replaced on the copy alone.
	 */
	@Override
	public Layout clone() {
		Layout copy = new Layout(id, theme, iconResourceId, fullscreen);
		copy.holes.addAll(holes);
		return copy;
	}
}
