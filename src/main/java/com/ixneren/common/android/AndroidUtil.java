package com.ixneren.common.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AndroidUtil {
	/**
	 * The face database is built in a process of its own, named with this suffix in the manifest.
	 */
	private static final String faceDbProcessSuffix = ":faceDb";
	private static final String firstTimeEventsPrefs = "first_time_events";
	private static final String versionPrefs = "app_version";
	private static final long dayMillis = 24 * 3600000L;

	// The version code of the run before this one, read once per process; -1 until then.
	private static int settingsVersionCode = -1;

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

	public static boolean isMainProcess(Context context) {
		return context.getPackageName().equals(getProcessName(context));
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

	public static String getPackageName(Context context) {
		return context.getPackageName();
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
	 * Opens the store page of the package, naming where the user came from; the web page when no
	 * store app is there.
	 */
	public static void openAppStorePage(Activity activity, CommonAnalyticsConstants.ReferrerSource source, String packageName) {
		openStoreDetails(activity, "id=" + packageName + "&referrer=utm_source%3D" + source.name().toLowerCase());
	}

	/**
	 * Opens the store page of the package; the web page when no store app is there.
	 */
	public static void openAppStorePage(Activity activity, String packageName) {
		openStoreDetails(activity, "id=" + packageName);
	}

	private static void openStoreDetails(Activity activity, String query) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?" + query)));
		}
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static void showMessage(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Keeps the activity in its current orientation until {@link #unlockOrientation(Activity)}.
	 */
	public static void lockOrientation(Activity activity) {
		activity.setRequestedOrientation(
				activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
						? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	public static void unlockOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * The file path of a file or media store uri, or null.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The folder of the app's own files.
	 */
	public static File getAppDirectory(Context context) {
		return context.getFilesDir();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	@SuppressWarnings("deprecation")
	public static int getCurrentVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * The version code of the app's previous run, as its settings remember it; on a fresh install
	 * the current one. The first call of each run records the current version (and, after an
	 * upgrade, the time of the upgrade).
	 */
	public static synchronized int getSettingsVersionCode(Context context) {
		if (settingsVersionCode == -1) {
			SharedPreferences prefs = context.getSharedPreferences(versionPrefs, Context.MODE_PRIVATE);
			int current = getCurrentVersionCode(context);
			settingsVersionCode = prefs.getInt("vc", current);
			if (!prefs.contains("vc") || settingsVersionCode != current) {
				prefs.edit().putInt("vc", current).putLong("ut", System.currentTimeMillis()).commit();
			}
		}
		return settingsVersionCode;
	}

	public static int getDaysSinceInstall(Context context) {
		return (int) ((System.currentTimeMillis() - getPackageInfo(context).firstInstallTime) / dayMillis);
	}

	/**
	 * Days since this version was first run (since install for the first version).
	 */
	public static int getDaysSinceUpgrade(Context context) {
		getSettingsVersionCode(context);
		long upgradeTime = context.getSharedPreferences(versionPrefs, Context.MODE_PRIVATE).getLong("ut", System.currentTimeMillis());
		return (int) ((System.currentTimeMillis() - upgradeTime) / dayMillis);
	}

	/**
	 * Lets the user pick an e-mail app to send the file to the given address.
	 */
	public static void sendEmailWithAttachment(Context context, String subject, String body, File attachment, String chooserTitle, String to) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_STREAM, Files.getUriForFile(context, attachment));
		Intent chooser = Intent.createChooser(intent, chooserTitle);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}

	/**
	 * Shows the image or video file (by a content uri) in an app of the user's choice.
	 */
	public static Intent createViewImageIntent(Uri uri) {
		return createViewIntent(uri, "image/*");
	}

	public static Intent createViewVideoIntent(Uri uri) {
		return createViewIntent(uri, "video/*");
	}

	private static Intent createViewIntent(Uri uri, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/**
	 * Records the file in the media store, so galleries and other apps find it. From Android 10
	 * the store refuses a path: it keeps its own copy under Pictures or Movies, written through
	 * the uri it returns.
	 *
	 * @return the uri of the store's entry
	 */
	public static Uri addToMediaStore(Context context, String path, String mimeType) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		boolean video = mimeType != null && mimeType.startsWith("video/");
		Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.DATA, path);
			return context.getContentResolver().insert(table, values);
		}
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
		Uri uri = context.getContentResolver().insert(table, values);
		try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
			java.nio.file.Files.copy(new File(path).toPath(), out);
		}
		return uri;
	}

	public static void showMessage(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
	}

	/**
	 * A dialog with the title, the message and an OK button.
	 */
	public static void showMessageDialog(Context context, int titleId, int messageId) {
		new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * The system screen with this app's settings (permissions among them).
	 */
	public static Intent getAppSettingsIntent(Context context) {
		return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
	}

	/**
	 * The most memory this process may use, in bytes.
	 */
	public static long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * How many square cells of the given size fit across and down the screen.
	 */
	public static int[] getScreenCells(Context context, int cellSize) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[]{metrics.widthPixels / cellSize, metrics.heightPixels / cellSize};
	}
}
