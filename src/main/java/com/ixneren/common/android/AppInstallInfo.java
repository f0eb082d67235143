package com.ixneren.common.android;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * When this app was installed and last updated, from the package manager.
 */
public class AppInstallInfo {
	/**
	 * @return the first install time in milliseconds, 0 if unknown
	 */
	public static long getFirstInstallTime(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * @return the last update time in milliseconds, 0 if unknown
	 */
	public static long getLastUpdateTime(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
