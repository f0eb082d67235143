package com.ixneren.ads.lib;

import android.net.Uri;

/**
 * Store-link parameters that tell where a download came from.
 */
public class TrackingParams {
	/**
	 * @return "&amp;referrer=..." to append to a store url that has a query already
	 */
	public static String get(String source, String packageName, String content) {
		String referrer = "utm_source=" + packageName + "&utm_medium=" + source;
		if (content != null) {
			referrer += "&utm_content=" + content;
		}
		return "&referrer=" + Uri.encode(referrer);
	}
}
