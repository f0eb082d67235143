package com.ixneren.common.android.media.model;

import android.content.Context;

/**
 * Where an asset lives: an app resource ("res://raw/name", "res://drawable/name") or a file of an
 * installed pack, named relative to its pack directory.
 */
public class AssetUri {
	private static final String RESOURCE_PREFIX = "res://";

	private String uri;

	private AssetUri() {
	}

	private AssetUri(String uri) {
		this.uri = uri;
	}

	public static AssetUri fromRaw(String name) {
		return new AssetUri(RESOURCE_PREFIX + "raw/" + name);
	}

	public static AssetUri fromDrawable(String name) {
		return new AssetUri(RESOURCE_PREFIX + "drawable/" + name);
	}

	public static AssetUri fromExternal(String name) {
		return new AssetUri(name);
	}

	public static AssetUri fromAssetUriString(String uri) {
		return new AssetUri(uri);
	}

	public boolean isFromResources() {
		return uri.startsWith(RESOURCE_PREFIX);
	}

	/**
	 * A file of an installed pack rather than an app resource.
	 */
	public boolean isExternal() {
		return !isFromResources();
	}

	/**
	 * The resource id, or 0 when the resource is unknown or the asset is a file.
	 */
	public int getResourceId(Context context) {
		if (!isFromResources()) {
			return 0;
		}
		String[] typeAndName = uri.substring(RESOURCE_PREFIX.length()).split("/", 2);
		return context.getResources().getIdentifier(typeAndName[1], typeAndName[0], context.getPackageName());
	}

	/**
	 * The file or resource name.
	 */
	public String getName() {
		return uri.substring(uri.lastIndexOf('/') + 1);
	}

	@Override
	public String toString() {
		return uri;
	}
}
