package com.ixneren.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
	/**
	 * Joins path parts with the file separator.
	 */
	public static String joinPath(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != File.separatorChar) {
				sb.append(File.separatorChar);
			}
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * Returns null when the directory is missing or cannot be listed.
	 */
	public static File[] listFiles(File dir) {
		return dir.listFiles();
	}

	public static String readFileAsString(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * @param recursive also create missing parent directories
	 */
	public static boolean ensureDirectoryExists(String path, boolean recursive) {
		File dir = new File(path);
		if (dir.isDirectory()) {
			return true;
		}
		return recursive ? dir.mkdirs() : dir.mkdir();
	}

	public static void deleteRecursively(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child.getAbsolutePath());
			}
		}
		file.delete();
	}

	/**
	 * A size in megabytes with one decimal, e.g. "2.5".
	 */
	public static String formatSize(long bytes) {
		return String.format(java.util.Locale.US, "%.1f", bytes / (1024f * 1024f));
	}

	public static String removeExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static void copy(String from, String to) throws IOException {
		Files.copy(new File(from).toPath(), new File(to).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The last part of a path.
	 */
	public static String getName(String path) {
		return new File(path).getName();
	}

	/**
	 * The extension without the dot, or "" when the name has none.
	 */
	public static String getExtension(String path) {
		String name = getName(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * The MIME type of a file from its extension, e.g. "image/png"; null when it is unknown.
	 */
	public static String getMimeType(String path) {
		String extension = getExtension(path).toLowerCase(java.util.Locale.US);
		if (extension.equals("mp4")) {
			return "video/mp4";
		}
		return java.net.URLConnection.guessContentTypeFromName("a." + extension);
	}

	/**
	 * Reads the stream to its end as UTF-8 text, through the given buffer, and closes it.
	 */
	public static String readStreamToString(InputStream in, byte[] buffer) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static void writeString(String path, String text) throws IOException {
		Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
