package com.ixneren.photosuite.editor;

import com.ixneren.photopicker.PhotoPickerActivity;

/**
 * A place photos can be picked from, as a button shows it: its picker tab, colour, icon and title.
 */
public class PhotoPickerImageSource {
	private final PhotoPickerActivity.IntentBuilder.TabName tabName;
	private final int color;
	private final int iconResId;
	private final int titleResId;

	public PhotoPickerImageSource(PhotoPickerActivity.IntentBuilder.TabName tabName, int color, int iconResId, int titleResId) {
		this.tabName = tabName;
		this.color = color;
		this.iconResId = iconResId;
		this.titleResId = titleResId;
	}

	public PhotoPickerActivity.IntentBuilder.TabName getTabName() {
		return tabName;
	}

	public int getColor() {
		return color;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getTitleResId() {
		return titleResId;
	}
}
