package com.ixneren.common.android;

/**
 * Told how a Downloader is doing; called on the download's thread.
 */
public interface DownloadCallback<T> {
	/**
	 * Percent done, when the length is known.
	 */
	void onProgress(int progress);

	void onBytesRead(int readSoFar);

	void onSuccess(T value);

	void onFailure(Throwable throwable);
}
