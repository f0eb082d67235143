package com.ixneren.common.android;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The maker's apps that know of each other.
 */
public enum IxnerenAppInfo {
	COLLAGE_MAKER("com.ixneren.collagemaker"),
	VIDEO_COLLAGE_MAKER("com.ixneren.videocollagemaker"),
	XAPPS_COLLAGE_MAKER("com.ixneren.xappscollagemaker"),
	SLIDESHOW_MAKER("com.ixneren.slideshow"),
	FACE_EDITOR("com.ixneren.faceeditor"),
	FACE_CHANGER2("com.ixneren.facechanger2");

	private final String packageName;

	IxnerenAppInfo(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public static boolean isInstalled(Context context, IxnerenAppInfo app) {
		try {
			context.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The app this code runs in, or null for an app not listed here.
	 */
	public static IxnerenAppInfo getCurrentApp(Context context) {
		for (IxnerenAppInfo app : values()) {
			if (app.getPackageName().equals(context.getPackageName())) {
				return app;
			}
		}
		return null;
	}
}
