/*
 * Maps documents and asset packs onto directories under the app's external files dir, whose path
 * is cached after the first successful lookup. Each document lives in a folder named "doc" plus
 * its id, holding a "def" text file, "thumb.png", ".nomedia" and other entries. The id's prefix
 * encodes its DocumentType, so changing the type renames the folder. Most path helpers return null
 * when external storage is unavailable, and callers check for that before touching files. Listing
 * orders documents newest def file first, and export reuses an existing exported file before
 * building a new one.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.common.Callbacks;
import com.ixneren.common.FileUtil;
import com.ixneren.common.StringGenerator;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.model.Collage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Manages the local storage for documents.
 * <p>
 * Document management:
 * <ul>
 *     <li>list document Ids</li>
 *     <li>get thumbnail for document id</li>
 *     <li>load/save document source</li>
 * </ul>
 * <p>
 * Installed packs:
 * <ul>
 *     <li>sounds, stickers, templates and frames</li>
 * </ul>
 * <p>
 * Misc:
 * <ul>
 *     <li>get tmp location</li>
 * </ul>
 */
public abstract class Files extends com.ixneren.common.android.Files {

	/**
	 * Static, so it is shared across contexts; a null storage result is not cached, so later calls
	 * retry.
	 */
	private static String cachedBaseDir;
	private static String docPrefix = "doc";

	/**
	 * The prefix opens the document id; "_x_ab12cd" is DELETED. USER_GENERATED has an empty
	 * prefix, so it matches every id and serves as the fallback.
	 */
	public enum DocumentType {
		USER_GENERATED(""),
		PHOTOHOOT("_ps_"),
		DELETED("_x_");

		private String prefix;

		DocumentType(String prefix) {
			this.prefix = prefix;
		}

		String getPrefix() {
			return this.prefix;
		}
	}

	/**
	 * Pairs a folder name with its def file's modification time for sorting; File.lastModified
	 * gives 0 when def is missing.
	 */
	private static class DocumentFile {
		private String fileName;
		private long lastModified;

		private DocumentFile(String fileName, long lastModified) {
			this.fileName = fileName;
			this.lastModified = lastModified;
		}
	}

	static long getDocumentLastModified(final Context context,
	                                    final String documentId) {
		return new File(getDefaultFilePath(context, documentId)).lastModified();
	}

	static String getDefaultFilePath(final Context context,
	                                 final String documentId) {
		return getDocumentFilePath(context, documentId, "def");
	}

	/**
	 * USER_GENERATED is skipped in the loop because its empty prefix would match every id.
	 */
	static DocumentType getDocumentType(final String documentId) {
		for (DocumentType type : DocumentType.values()) {
			if (type != DocumentType.USER_GENERATED && documentId.startsWith(type.getPrefix())) {
				return type;
			}
		}
		return DocumentType.USER_GENERATED;
	}

	/**
	 * Returns null when the base directory is unavailable.
	 */
	static String getDocumentFilePath(final Context context,
									  final String documentId,
									  final String name) {
		String dir = getDocumentDir(context, documentId);
		if (dir != null) {
			return dir + "/" + name;
		} else {
			return null;
		}
	}

	public static String getFramesDir(Context context) {
		String packsDir = getPacksDir(context);
		if (packsDir != null) {
			return FileUtil.joinPath(packsDir, "frames");
		} else {
			return null;
		}
	}

	/**
	 * @param type (optional) the type of documents to count. If null counts all documents
	 * @return the number of documents
	 */
	public static int getDocumentCount(final Context context, final DocumentType type) {
		// With a type, only folders that contain a def file are counted; null counts every
		// document folder.
		return listDocuments(context, type).size();
	}

	private static String getBaseDir(Context context) {
		if (cachedBaseDir != null) {
  			return cachedBaseDir;
		}

		File sdDir = context.getExternalFilesDir(null);
		if (sdDir == null) {
			return null;
		}

		cachedBaseDir = sdDir.getAbsolutePath();
		return cachedBaseDir;
	}

	/**
	 * For id "_ps_abc123" this gives base + "/doc_ps_abc123"; the folder is not created here.
	 */
	public static String getDocumentDir(Context context, String documentId) {
		String baseDir = getBaseDir(context);
		if (baseDir == null) {
			return null;
		}

		return baseDir + "/" +docPrefix + documentId;
	}

	/**
	 * Reads the external files dir directly, not the cached base, and creates the tmp folder if
	 * needed.
	 */
	public static String getTmpDir(Context context) {
		File sdDir = context.getExternalFilesDir(null);
		if (sdDir == null) {
			return null;
		}

		String ret = FileUtil.joinPath(sdDir.getAbsolutePath() , "tmp");
		FileUtil.ensureDirectoryExists(ret, true);

		return ret;
	}

	public static String getTemplatesDir(Context context) {
		String packsDir = getPacksDir(context);
		if (packsDir != null) {
			return FileUtil.joinPath(packsDir, "templates");
		} else {
			return null;
		}
	}

	static String getThumbnailPath(Context context, String documentId) {
		return getDocumentFilePath(context, documentId, "thumb.png");
	}

	static boolean hasDefaultFile(final Context context, final String documentId) {
		final String defaultFilePath = getDefaultFilePath(context, documentId);
		if (defaultFilePath == null) {
			return false;
		}
		return new File(defaultFilePath).exists();
	}


	static boolean hasThumbnail(final Context context, final String documentId) {
		final String thumbnailPath = getThumbnailPath(context, documentId);
		if (thumbnailPath == null) {
			return false;
		}
		return new File(thumbnailPath).exists();
	}

	/**
	 * Returns ids of documents that have a def file, newest def first; a null type returns every
	 * document folder, with or without a def file. Returns an empty list when storage or the
	 * directory listing is unavailable.
	 */
	static List<String> listDocuments(final Context context,
									  final DocumentType type) {
		final List<String> ret = new ArrayList<>();
		String baseDirectory = getBaseDir(context);
		if (baseDirectory == null) {
			return ret;
		}

		File[] files = (new File(baseDirectory)).listFiles();
		if (files == null) {
			return ret;
		}
		final ArrayList<DocumentFile> documentFiles = new ArrayList<>();
		for (File file : files) {
			if (file.getName().startsWith(docPrefix) && file.isDirectory()) {
				boolean include = true;
				if (type != null) {
					// Stripping "doc" recovers the id, so "doc_x_ab12cd" yields "_x_ab12cd", a
					// DELETED document.
					final String documentId = file.getName().substring(docPrefix.length());
					if (getDocumentType(documentId) != type) {
						include = false;
					}
				}

				if (include) {
					File defaultFile = new File(FileUtil.joinPath(file.getAbsolutePath(), "def"));
					documentFiles.add(new DocumentFile(file.getName(), defaultFile.lastModified()));
				}
			}
		}

		// Sorts in descending order of modification time, so folders without a def file (time 0)
		// come last.
		Collections.sort(documentFiles, new Comparator<DocumentFile>() {
			@Override
			public int compare(DocumentFile lhs, DocumentFile rhs) {
				if (rhs.lastModified < lhs.lastModified) {
					return -1;
				} else if (rhs.lastModified == lhs.lastModified) {
					return 0;
				} else {
					return 1;
				}
			}
		});

		for (DocumentFile file : documentFiles) {
			String documentId = file.fileName.substring(docPrefix.length());
			String defaultFilePath = getDefaultFilePath(context, documentId);
			if (type == null || new File(defaultFilePath).exists()) {
				ret.add(documentId);
			}
		}

		return ret;
	}

	/**
	 * Returns null when the folder is missing, storage is unavailable or reading fails.
	 */
	static String loadDocumentText(Context context, String documentId) {

		if (!hasDocumentDir(context, documentId)) {
			return null;
		}

		String docDir = getDocumentDir(context, documentId);
		if (docDir == null) {
			return null;
		}

		String name = docDir + "/" + "def";
		try {
			return FileUtil.readFileAsString(name);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Creates the folder if needed and overwrites def; errors are logged, not thrown, so the
	 * caller cannot tell the write failed.
	 */
	static void saveDocumentText(Context context, String documentId, String doc) {
		String docDir = ensureDocumentDir(context, documentId);
		if (docDir == null) {
			return;
		}

		try (BufferedWriter writer = new BufferedWriter(new FileWriter(docDir + "/" + "def"))) {
			writer.write(doc);
			writer.flush();
		} catch (IOException e) {
			Log.error("Files", "Error: ", e);
			HandledExceptionLoggerFactory.getLogger().logException(e);
		}
	}

	static void saveThumbnail(Context context, String documentId, Bitmap thumbnail) {
		String docDir = ensureDocumentDir(context, documentId);
		if (docDir == null) {
			return;
		}

		try {
			final OutputStream output = new FileOutputStream(docDir + "/" + "thumb.png");
			// Android ignores the quality hint for lossless PNG output.
			thumbnail.compress(Bitmap.CompressFormat.PNG, 90, output);
			output.close();
		} catch (IOException e) {
			Log.error("Files", "Error: ", e);
			HandledExceptionLoggerFactory.getLogger().logException(e);
		}
	}

	public static String getPacksDir(Context context) {
		String baseDir = getBaseDir(context);
		if (baseDir != null) {
			return FileUtil.joinPath(baseDir, "packs");
		} else {
			return null;
		}
	}

	public static String getSoundsDir(Context context) {
		String packsDir = getPacksDir(context);
		if (packsDir != null) {
			return FileUtil.joinPath(packsDir, "sounds");
		} else {
			return null;
		}
	}

	public static String getStickersDir(Context context) {
		String packsDir = getPacksDir(context);
		if (packsDir != null) {
			return FileUtil.joinPath(packsDir, "stickers");
		} else {
			return null;
		}
	}

	/**
	 * The path is a random 8-character alphanumeric name in the tmp folder; no file is created.
	 */
	public static String createTmpPath(Context context) {
		String randomName = StringGenerator.generate(StringGenerator.AlphaBet.ALPHANUMERIC, 8);
		return FileUtil.joinPath(getTmpDir(context), randomName);
	}

	/**
	 * Changes the document type by changing its prefix.
	 * @param documentId the current document id
	 * @param newType the new document type
	 * @return the new document id
	 */
	static String changeDocumentType(Context context,
									 String documentId,
									 DocumentType newType) {
		String oldPath = getDocumentDir(context, documentId);
		final File oldDir = new File(oldPath);
		// A missing folder leaves the id unchanged.
		if (!oldDir.exists()) {
			return documentId;
		}
		DocumentType currentType = getDocumentType(documentId);
		if (currentType == newType) {
			return documentId;
		}
		// Swaps prefixes: "_ps_ab12cd" moved to DELETED becomes "_x_ab12cd", and the folder is
		// renamed to match.
		String docdir = documentId.substring(currentType.getPrefix().length());
		String newDocumentId = newType.getPrefix() + docdir;
		String newPath = getDocumentDir(context, newDocumentId);
		oldDir.renameTo(new File(newPath));
		return newDocumentId;
	}

	/**
	 * An empty ".nomedia" file tells the Android media scanner to skip the folder; failure to
	 * create it is ignored.
	 */
	static void createNoMediaFile(File dir) {
		File noMedia = new File(dir, ".nomedia");
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (IOException ignored) { }
		}
	}

	/**
	 * Creates only the last path level; ".nomedia" is added only when the folder was created by
	 * this call.
	 */
	static String ensureDocumentDir(Context context, String documentId) {
		String dirPath = getDocumentDir(context, documentId);
		if (dirPath == null) {
			return null;
		}

		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdir();
			createNoMediaFile(dir);
		}
		return dirPath;
	}

	static void deleteDocument(Context context, String documentId) {
		String dirPath = getDocumentDir(context, documentId);
		if (dirPath == null) {
			return;
		}

		FileUtil.deleteRecursively(dirPath);
	}

	// deletes entries older than a day, except the document's own files and the ignored ones
	static void deleteStaleEntries(Context context,
								   String documentId,
								   Set<String> ignoredEntries) {
		final String documentDir = getDocumentDir(context, documentId);
		if (documentDir == null) {
			return;
		}
		final File dir = new File(documentDir);

		// The cutoff is 24 hours earlier, 86,400,000 ms.
		final long deleteBeforeTimestamp = System.currentTimeMillis() - 1000 * 60 * 60 * 24;
		String[] entryArray = dir.list();

		for (String entry : entryArray) {
			// The def file, the thumbnail and ".nomedia" are never deleted here.
			if (!(entry.equals(".nomedia") || entry.equals("def") || entry.equals("thumb.png")) &&
					!ignoredEntries.contains(entry)) {
				File f = new File(dir, entry);
				if (f.lastModified() < deleteBeforeTimestamp) {
					f.delete();
				}
			}
		}
	}

	static boolean hasDocumentDir(Context context, String documentId) {
		String dirPath = getDocumentDir(context, documentId);
		if (dirPath == null) {
			return false;
		}

		return new File(dirPath).exists();
	}

	/**
	 * When no collage is passed, it is parsed from the document's def text, and an IOException is
	 * thrown if that yields nothing.
	 */
	static CollageExporter.ExportedCollage exportCollage(Context context,
														 String collageId,
														 Collage collage,
														 int exporterId,
														 Callbacks.Callback<Integer> progressCallback)
			throws IOException {

		if (collage == null){
		collage = CollageSerializer.deserialize(loadDocumentText(context, collageId));
		}

		if (collage == null){
			throw new IOException("Collage is null for Id [" + collageId + "]");
		}

		CollageExporter exporter = CollageExporters.get(exporterId);
		CollageExporter.ExportedCollage exportedFile = exporter.loadExportedCollage(context, collageId);
		String path = exportedFile.getPath();
		// An exported file that already exists is returned without exporting again.
		if (new File(path).exists()) {
			new StringBuilder().append("exported file exists: ").append(path).append(" returning it.");
			return exportedFile;
		}

		new StringBuilder().append("exporting collage: ").append(path);

		// Fresh providers are handed to the exporter for each export.
		Layouts layoutProvider = new Layouts();
		BackgroundShapes backgroundShapeProvider = new BackgroundShapes();
		Frames frameProvider = new Frames(context);
		Textures textureProvider = new Textures(context);
		Stickers stickersProvider = new Stickers();
		Sounds soundProvider = new Sounds(context);
		return exporter.exportCollage(context, collage, collageId, layoutProvider, backgroundShapeProvider,
				frameProvider, textureProvider, stickersProvider, soundProvider, progressCallback);
	}

	/**
	 * The id is checked against every type prefix, so a later changeDocumentType rename cannot
	 * land on an existing folder.
	 */
	static String generateDocumentId(Context context, DocumentType documentType) {
		String documentId;
		boolean taken;
		StringGenerator strgen = new StringGenerator(StringGenerator.AlphaBet.ALPHANUMERIC);
		// Draws 6 alphanumeric characters until no directory exists for the id under any type
		// prefix. The type prefix is added only afterwards.
		do {
			documentId = strgen.next(6);
			taken = false;
			for (DocumentType type : DocumentType.values()) {
				taken = taken || hasDocumentDir(context, type.getPrefix() + documentId);
			}
		} while (taken);

		return documentType.getPrefix() + documentId;
	}

	/**
	 * Makes sure the document folder exists, then returns 16 random digits; returns null when
	 * storage is unavailable.
	 */
	static String generateDocumentToken(Context context, String documentId) {
		String dirPath = ensureDocumentDir(context, documentId);
		if (dirPath == null) {
			return null;
		}

		return StringGenerator.generate(StringGenerator.AlphaBet.DIGITS, 16);
	}
}
