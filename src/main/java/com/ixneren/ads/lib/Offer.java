package com.ixneren.ads.lib;

/**
 * An app offered to the user: one of the maker's apps that is not installed.
 */
public class Offer {
	private final String id;
	private final String title;
	private final String description;
	private final String imageUrl;
	private final boolean free;
	private final String clickUrl;

	Offer(String id, String title, String description, String imageUrl, boolean free, String clickUrl) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.imageUrl = imageUrl;
		this.free = free;
		this.clickUrl = clickUrl;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * A local file path of the offer's image.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isFree() {
		return free;
	}

	public String getClickUrl() {
		return clickUrl;
	}
}
