package com.ixneren.common.android;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Adds files to the media store.
 */
public class MediaScanner {
	/**
	 * Scans the file and waits up to timeoutMillis for its content uri. Call it off the UI thread.
	 *
	 * @return the uri, or null when the scan failed or took too long
	 */
	public static Uri scanFileAndGetUri(Context context, String path, long timeoutMillis) {
		final Uri[] result = {null};
		final CountDownLatch done = new CountDownLatch(1);
		MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String scannedPath, Uri uri) {
				result[0] = uri;
				done.countDown();
			}
		});
		try {
			done.await(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result[0];
	}
}
