package com.ixneren.slideshow;

import android.content.Context;
import android.os.Build;

import com.ixneren.common.android.AndroidUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A report of the app and device, for the support team.
 */
class Diagnostics {
	/**
	 * Writes a zip holding info.txt: the app version, the device, the Android version and the
	 * user's plan state.
	 */
	static void createReport(Context context, String zipPath) throws IOException {
		Prefs prefs = Prefs.getInstance(context);
		String info = "app: " + context.getPackageName() + " " + AndroidUtil.getVersionName(context) + " (" + AndroidUtil.getCurrentVersionCode(context) + ")\n"
				+ "device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
				+ "android: " + Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")\n"
				+ "paid: " + prefs.isPaid() + "\n"
				+ "video quality: " + prefs.getVideoQuality().getCode() + ", hevc: " + prefs.isHevcEnabled() + "\n"
				+ com.ixneren.slideshow.paywall.PayWall.getStateDescription() + "\n";
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
			zip.putNextEntry(new ZipEntry("info.txt"));
			zip.write(info.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
	}
}
