/*
 * pickSound opens the system chooser for audio files. importSound then copies the chosen content
 * into a cache folder on a background thread, reads its duration, and sends the path, name and
 * length back to the activity through a one-shot pending result. getSoundFileInfo turns that
 * result intent back into a SoundFileInfo, and getRequestCode reports the code of the last import
 * started.
 */
package com.ixneren.collagemaker.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.ixneren.common.FileUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.SoundFileInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a sound file and copies it for import. The copy's result comes back to the
 * activity as an activity result with the given request code.
 */
public class ImportSoundFeature {
	private static final String TAG = "ImportSoundFeature";

	/**
	 * Set by each importSound call; pickSound leaves it unchanged.
	 */
	private int requestCode;

	public void pickSound(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public String getPathFromUri(Context context, Uri uri) {
		return AndroidUtil.getPathFromUri(context, uri);
	}

	/**
	 * Copies the sound into cacheDir off the main thread, then answers requestCode with RESULT_OK
	 * and the copy's info, or RESULT_CANCELED when the copy fails.
	 */
	public void importSound(final Activity activity, final Uri uri, final String cacheDir, final int requestCode) {
		this.requestCode = requestCode;
		// Resolved on the calling thread; the path supplies only the copy's file name, while the
		// bytes themselves are read from the uri.
		final String path = getPathFromUri(activity, uri);
		AndroidUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				int resultCode = Activity.RESULT_OK;
				try {
					String name = FileUtil.getName(path);
					String copyPath = FileUtil.joinPath(cacheDir, name);
					try (InputStream in = activity.getContentResolver().openInputStream(uri);
							OutputStream out = new FileOutputStream(copyPath)) {
						byte[] buffer = new byte[8192];
						// read returns -1 at the end of the stream, which ends the loop.
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
					}
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					String duration;
					try {
						retriever.setDataSource(copyPath);
						// The duration comes back in milliseconds as text, or null when the file
						// carries none.
						duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					} finally {
						retriever.release();
					}
					data.putExtra("path", copyPath);
					data.putExtra("name", FileUtil.removeExtension(name));
					// A value that is not a number makes parseInt throw NumberFormatException,
					// which is caught below and turns the import into RESULT_CANCELED.
					data.putExtra("length", duration == null ? 0 : Integer.parseInt(duration));
				} catch (IOException | RuntimeException e) {
					Log.error(TAG, "Could not copy the sound " + uri, e);
					resultCode = Activity.RESULT_CANCELED;
				}
				try {
					// The pending result reaches the activity as an activity result with this
					// request code; after a failure the intent is sent without the path, name or
					// length extras.
					activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT).send(resultCode);
				} catch (PendingIntent.CanceledException e) {
					Log.error(TAG, "Could not answer the import", e);
				}
			}
		});
	}

	public SoundFileInfo getSoundFileInfo(Intent data) {
		return new SoundFileInfo(data.getStringExtra("path"), data.getStringExtra("name"), data.getIntExtra("length", 0));
	}

	public int getRequestCode() {
		return requestCode;
	}
}
