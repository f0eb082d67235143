package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.common.Callbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a url to a file, or, for a zip, into a folder. Run it on a background thread.
 */
public class Downloader implements Runnable {
	public enum ZipType {
		/**
		 * A zip archive whose entries are each checked against their CRC-32 while unpacking; a
		 * mismatch fails the download.
		 */
		CHECKSUMMED_ZIP
	}

	private static final String logTag = "Downloader";

	private final String url;
	private final String destinationPath;
	private final ZipType zipType;
	private final boolean lowPriority;
	private final DownloadCallback<String> callback;

	/**
	 * @param destinationPath the file to write, or the folder to unpack into when zipType is not
	 *                        null
	 * @param zipType         null for a plain file
	 * @param lowPriority     runs the download at background thread priority
	 * @param callback        gets the destination path on success
	 */
	public Downloader(String url, String destinationPath, ZipType zipType, boolean lowPriority, DownloadCallback<String> callback) {
		this.url = url;
		this.destinationPath = destinationPath;
		this.zipType = zipType;
		this.lowPriority = lowPriority;
		this.callback = callback;
	}

	/**
	 * Downloads at once on the calling thread; the listener gets the percent done.
	 *
	 * @return whether it succeeded
	 */
	public static boolean download(Context context, String url, ZipType zipType, String destinationPath, boolean lowPriority, final Callbacks.Callback<Integer> progressListener) {
		final boolean[] ok = {false};
		new Downloader(url, destinationPath, zipType, lowPriority, new DownloadCallback<String>() {
			@Override
			public void onProgress(int progress) {
				if (progressListener != null) {
					progressListener.onResult(progress);
				}
			}

			@Override
			public void onBytesRead(int readSoFar) {
			}

			@Override
			public void onSuccess(String value) {
				ok[0] = true;
			}

			@Override
			public void onFailure(Throwable throwable) {
				Log.error(logTag, "Download failed: " + url, throwable);
			}
		}).run();
		return ok[0];
	}

	@Override
	public void run() {
		File destination = new File(destinationPath);
		int oldPriority = android.os.Process.getThreadPriority(android.os.Process.myTid());
		if (lowPriority) {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			int length = connection.getContentLength();
			InputStream in = new CountingInputStream(connection.getInputStream(), length);
			try {
				if (zipType == null) {
					writeFile(in, destination);
				} else {
					unzip(in, destination);
				}
			} finally {
				in.close();
			}
			callback.onSuccess(destinationPath);
		} catch (IOException | RuntimeException e) {
			callback.onFailure(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (lowPriority) {
				android.os.Process.setThreadPriority(oldPriority);
			}
		}
	}

	private static void writeFile(InputStream in, File destination) throws IOException {
		File dir = destination.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		File temp = new File(destination.getPath() + ".part");
		OutputStream out = new FileOutputStream(temp);
		try {
			copy(in, out);
		} finally {
			out.close();
		}
		if (!temp.renameTo(destination)) {
			temp.delete();
			throw new IOException("Can't write " + destination);
		}
	}

	private static void unzip(InputStream in, File dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry;
		String root = dir.getCanonicalPath() + File.separator;
		while ((entry = zip.getNextEntry()) != null) {
			File file = new File(dir, entry.getName());
			if (!file.getCanonicalPath().startsWith(root)) {
				throw new IOException("Bad zip entry " + entry.getName());
			}
			if (entry.isDirectory()) {
				file.mkdirs();
			} else {
				writeFile(zip, file);
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}

	private class CountingInputStream extends java.io.FilterInputStream {
		private final int length;
		private int read;

		CountingInputStream(InputStream in, int length) {
			super(in);
			this.length = length;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			if (n > 0) {
				read += n;
				callback.onBytesRead(read);
				if (length > 0) {
					callback.onProgress((int) (100L * read / length));
				}
			}
			return n;
		}
	}
}
