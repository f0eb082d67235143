package com.ixneren.common.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class AndroidUtil {
	/**
	 * The face database is built in a process of its own, named with this suffix in the manifest.
	 */
	private static final String faceDbProcessSuffix = ":faceDb";
	private static final String firstTimeEventsPrefs = "first_time_events";

	public static String getProcessName(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return context.getApplicationInfo().processName;
	}

	public static boolean isFaceDbProcess(Context context) {
		String name = getProcessName(context);
		return name != null && name.endsWith(faceDbProcessSuffix);
	}

	/**
	 * True only on the first call with this event id; later calls (in any run) give false.
	 *
	 * @param prefsName the preferences file that keeps the seen events, null for the default one
	 */
	public static boolean isFirstTimeEvent(Context context, String eventId, String prefsName) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName != null ? prefsName : firstTimeEventsPrefs, Context.MODE_PRIVATE);
		synchronized (AndroidUtil.class) {
			if (prefs.getBoolean(eventId, false)) {
				return false;
			}
			prefs.edit().putBoolean(eventId, true).commit();
			return true;
		}
	}

	public static void runInBackground(Runnable runnable) {
		new Thread(runnable).start();
	}

	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static boolean isActivityDestroyed(Activity activity) {
		return activity == null || activity.isDestroyed();
	}

	public static boolean isActivityFinishing(Activity activity) {
		return activity == null || activity.isFinishing();
	}

	/**
	 * Whether the activity is gone or going: finishing or destroyed.
	 */
	public static boolean isActivityDead(Activity activity) {
		return isActivityFinishing(activity) || activity.isDestroyed();
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Free bytes on the external storage.
	 */
	public static long getFreeExternalStorage() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	/**
	 * An intent to share the files with other apps, with a text.
	 */
	public static Intent createShareIntent(Context context, ArrayList<Uri> uris, String text) {
		Intent intent;
		if (uris.size() == 1) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		String type = uris.isEmpty() || uris.get(0) == null ? null : context.getContentResolver().getType(uris.get(0));
		intent.setType(type != null ? type : "*/*");
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/**
	 * An intent to view the file, typed by its uri.
	 */
	public static Intent createViewIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		return intent;
	}

	public static void showMessageDialog(Activity activity, int titleResId, int messageResId) {
		new AlertDialog.Builder(activity).setTitle(titleResId).setMessage(messageResId).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Identifies this app build to the libraries that need it (in-app purchase keys).
	 */
	public static String getAppIdentifier(Context context) {
		return context.getPackageName();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The most memory this process may use, in bytes.
	 */
	public static long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * How many square cells of the given size fit across and down the screen.
	 */
	public static Point getScreenSize(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int[] getScreenCells(Context context, int cellSize) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[]{metrics.widthPixels / cellSize, metrics.heightPixels / cellSize};
	}
}
