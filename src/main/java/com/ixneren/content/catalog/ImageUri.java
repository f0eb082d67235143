package com.ixneren.content.catalog;

import android.content.Context;

import com.ixneren.common.android.AndroidUtil;

public class ImageUri {
	
	private static final String RESOURCE_PREFIX = "res://";
	
	private String uri;
	/**
	 * Zero means not yet resolved; transient keeps it out of serialized form.
	 */
	private transient int cachedResourceId;
	
	private ImageUri() {}
	
	
	public static ImageUri createFromDrawable(String drawableUri) {
		return new ImageUri(RESOURCE_PREFIX + drawableUri);
	}
	
	
	public static ImageUri createFromUrl(String uri) {
		return new ImageUri(uri);
	}
	
	public boolean isFromResources() {
		return uri.startsWith(RESOURCE_PREFIX);
	}
	
	private ImageUri(String uri) {
		this.uri = uri;
	}
	
	public int getResourceId(Context context) {
		int resId = 0;
		// A failed lookup also yields zero, so it is retried on each call.
		if (cachedResourceId != 0) {
			resId = cachedResourceId;
		} else if (isFromResources()) {
			String resourceName = uri.substring(RESOURCE_PREFIX.length());
			
			// Looks up the drawable by name in the app's package and caches the id
			resId = context.getResources().getIdentifier(resourceName, "drawable", AndroidUtil.getPackageName(context));
			cachedResourceId = resId;
		}
		return resId;
	}
	
	public String getUrl() {
		if (isFromResources()) {
			// Drawable sources have no URL.
			return null;
		} else {
			return uri;
		}
	}
	
	@Override
	public String toString() {
		return uri;
	}

}
