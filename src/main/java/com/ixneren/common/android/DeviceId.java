package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ixneren.common.Callbacks;

import java.util.UUID;

/**
 * An id for this installation, made once and kept in the preferences; it tags analytics and
 * support requests.
 */
public class DeviceId {
	private static final String prefsName = "device_id";
	private static final String key = "id";

	/**
	 * Reads (or first makes) the id in the background and hands it to the callback on the main
	 * thread.
	 */
	public static void requestDeviceId(final Context context, final Callbacks.Callback<String> callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		AndroidUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				final String id = getDeviceId(context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(id);
					}
				});
			}
		});
	}

	private static synchronized String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String id = prefs.getString(key, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}
}
