package com.ixneren.slideshow;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixneren.common.FileUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.slideshow.model.Slideshow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The slideshow documents on storage. Each document is a folder, named by its id, in the folder of
 * its type; it holds the slideshow and its thumbnail.
 */
public class Files {
	private static String documentFilePrefix = "doc_";

	/**
	 * Who made a slideshow: the user, the photoshoot detector, or the user deleted it.
	 */
	public enum SlideshowType {
		USER_GENERATED("user"), PHOTOHOOT("photoshoot"), DELETED("deleted");

		private final String folderName;

		SlideshowType(String folderName) {
			this.folderName = folderName;
		}
	}

	/**
	 * Lets an app keep its slideshow documents apart from its other documents.
	 */
	public static void setDocumentFilePrefix(String prefix) {
		documentFilePrefix = prefix;
	}

	public static String getDocumentFilePrefix() {
		return documentFilePrefix;
	}

	private static File getBaseDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		return new File(dir != null ? dir : context.getFilesDir(), "slideshows");
	}

	private static File getTypeDir(Context context, SlideshowType type) {
		return new File(getBaseDir(context), type.folderName);
	}

	/**
	 * The folder of a document, whatever its type; in USER_GENERATED when there is none yet.
	 */
	static File getDocumentDir(Context context, String documentId) {
		for (SlideshowType type : SlideshowType.values()) {
			File dir = new File(getTypeDir(context, type), documentId);
			if (dir.isDirectory()) {
				return dir;
			}
		}
		return new File(getTypeDir(context, SlideshowType.USER_GENERATED), documentId);
	}

	/**
	 * The ids of the slideshows of one type, the most recently changed first.
	 */
	public static List<String> listSlideshows(Context context, SlideshowType type) {
		File[] dirs = getTypeDir(context, type).listFiles();
		if (dirs == null) {
			return new ArrayList<>();
		}
		List<File> docs = new ArrayList<>();
		for (File dir : dirs) {
			if (dir.getName().startsWith(documentFilePrefix) && new File(dir, "slideshow.json").exists()) {
				docs.add(dir);
			}
		}
		Collections.sort(docs, (a, b) -> Long.compare(new File(b, "slideshow.json").lastModified(), new File(a, "slideshow.json").lastModified()));
		List<String> ids = new ArrayList<>();
		for (File dir : docs) {
			ids.add(dir.getName());
		}
		return ids;
	}

	public static int countSlideshows(Context context, SlideshowType type) {
		return listSlideshows(context, type).size();
	}

	/**
	 * A new, unused document id.
	 */
	public static String createDocumentId(Context context) {
		String id = documentFilePrefix + System.currentTimeMillis();
		while (getDocumentDir(context, id).exists()) {
			id = documentFilePrefix + (Long.parseLong(id.substring(documentFilePrefix.length())) + 1);
		}
		return id;
	}

	/**
	 * @return the slideshow, or null when it is missing or can't be read
	 */
	public static Slideshow loadSlideshow(Context context, String documentId) {
		File file = new File(getDocumentDir(context, documentId), "slideshow.json");
		if (!file.exists()) {
			return null;
		}
		try {
			return new Gson().fromJson(FileUtil.readFileAsString(file.getPath()), Slideshow.class);
		} catch (IOException | JsonParseException e) {
			HandledExceptionLoggerFactory.getLogger().logException(e);
			return null;
		}
	}

	public static void saveSlideshow(Context context, String documentId, SlideshowType type, Slideshow slideshow) throws IOException {
		File dir = getDocumentDir(context, documentId);
		if (!dir.exists()) {
			dir = new File(getTypeDir(context, type), documentId);
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Can't create " + dir);
		}
		FileUtil.writeString(new File(dir, "slideshow.json").getPath(), new Gson().toJson(slideshow));
	}

	/**
	 * Moves a slideshow to the folder of another type.
	 *
	 * @return its document id
	 */
	public static String changeSlideshowType(Context context, String documentId, SlideshowType type) {
		File dir = getDocumentDir(context, documentId);
		File target = new File(getTypeDir(context, type), documentId);
		if (!dir.equals(target)) {
			target.getParentFile().mkdirs();
			if (!dir.renameTo(target)) {
				HandledExceptionLoggerFactory.getLogger().logException(new IOException("Can't move " + dir + " to " + target));
			}
		}
		return documentId;
	}

	public static String getSlideshowThumbnailPath(Context context, String documentId) {
		return new File(getDocumentDir(context, documentId), "thumb.png").getPath();
	}

	public static long getSlideshowLastModified(Context context, String documentId) {
		return new File(getDocumentDir(context, documentId), "slideshow.json").lastModified();
	}

	/**
	 * The settings the document's video was last rendered with.
	 */
	public static String getVideoConfigFilePath(Context context, String documentId) {
		return new File(getDocumentDir(context, documentId), "video.cfg").getPath();
	}

	/**
	 * Where the renderer writes the document's video before it is copied to the gallery.
	 */
	public static String getRenderedVideoPath(Context context, String documentId) {
		File dir = new File(context.getCacheDir(), "rendering");
		dir.mkdirs();
		return new File(dir, documentId + ".mp4").getPath();
	}

	/**
	 * The document's video in the user's Movies folder.
	 */
	public static String getGalleryFilePath(Context context, String documentId) throws IOException {
		File movies = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		if (movies == null) {
			throw new IOException("No storage for the video of " + documentId);
		}
		if (!movies.isDirectory() && !movies.mkdirs()) {
			throw new IOException("Can't create " + movies);
		}
		return new File(movies, documentId + ".mp4").getPath();
	}
}
