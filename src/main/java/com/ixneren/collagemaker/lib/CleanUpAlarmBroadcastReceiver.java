/*
 * Runs a background clean-up pass over the stored collage documents each time this broadcast
 * arrives. onReceive starts one thread that works in this order. It writes a no-media marker into
 * the external files dir and deletes DELETED-type documents. It then deletes documents that lack a
 * default file, or that lack a thumbnail and fail to render one. Next it removes files ending in
 * "zip" from the external files dir. For each user-generated document it copies outside images
 * into the document dir and prunes unreferenced files, using names gathered by
 * collectLocalFileNames. It ends with the content-pack storage clean-up and, if the feature flag
 * is on, the slideshow clean-up.
 */
package com.ixneren.collagemaker.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Process;

import com.ixneren.common.Benchmark;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.CollageRenderer;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.media.NonDocumentImagesCopier;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.slideshow.CleanUpJobService;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CleanUpAlarmBroadcastReceiver extends BroadcastReceiver {
	private static final String logTag = CleanUpAlarmBroadcastReceiver.class
			.getSimpleName();

	/**
	 * Adds the local file names an image refers to, through its path and its filtered path, to the
	 * set that stale-entry deletion keeps. A "file:" path contributes everything after the
	 * 5-character prefix, so "file:abc.png" gives "abc.png". A path under documentDir contributes
	 * only its last segment, so documentDir + "/sub/img.jpg" gives "img.jpg". Any other path adds
	 * nothing. The filtered path may be null, but the main path is used without a null check.
	 */
	private static void collectLocalFileNames(Set<String> fileNames,
			Image image, final String documentDir) {
		String path = image.getPath();
		if (path.startsWith("file:")) {
			fileNames.add(path.substring(5));
		} else if (path.startsWith(documentDir)) {
			int idx = path.lastIndexOf('/');
			fileNames.add(path.substring(idx + 1));
		}

		String filteredPath = image.getFilteredPath();
		if (filteredPath != null) {
			if (filteredPath.startsWith("file:")) {

				fileNames.add(filteredPath.substring(5));
			} else if (filteredPath.startsWith(documentDir)) {
				int idx = filteredPath.lastIndexOf('/');
				fileNames.add(filteredPath.substring(idx + 1));
			}
		}
	}

	@Override
	public void onReceive(Context aContext, Intent intent) {
		// The background thread uses the application context rather than the receiver's context.
		final Context appContext = aContext.getApplicationContext();
		Thread cleanupTask = new Thread("CleanUpTask") {
			// Leaves an image alone if its path is null, starts with "sticker:" or "file:", or is
			// already under documentDir. Any other path is handed to NonDocumentImagesCopier
			// together with a fresh temporary path.
			private void copyNonDocumentImage(String documentDir, Image image) {
				String path = image.getPath();
				if (path == null || path.startsWith("sticker:")
						|| path.startsWith("file:") || path.startsWith(documentDir)) {
					return;
				}

				NonDocumentImagesCopier.copyToDocument(path, documentDir,
						Files.createTmpPath(appContext));
			}

			@Override
			public void run() {
				// Lowers this thread's priority so the long file and rendering work runs at
				// background priority.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				HandledExceptionLoggerFactory.getLogger().logMessage("Started clean up task");
				Benchmark benchmark = Benchmark.start("clean up");

				Files.createNoMediaFile(appContext.getExternalFilesDir(null));

				// Documents of the DELETED type are removed before the full listing below is
				// taken.
				List<String> deletedDocumentIds = Files.listDocuments(appContext, Files.DocumentType.DELETED);
				for (String documentId : deletedDocumentIds) {
					Files.deleteDocument(appContext, documentId);
				}

				// A null type lists every document. A document without its default file is deleted
				// outright. A document without a thumbnail has one rendered now.
				List<String> allDocumentIds = Files.listDocuments(appContext, null);
				for (String documentId : allDocumentIds) {
					if (!Files.hasDefaultFile(appContext, documentId)) {
						Files.deleteDocument(appContext, documentId);
						continue;
					}

					if (!Files.hasThumbnail(appContext, documentId)) {
						try {
							Point size = AndroidUtil.getScreenSize(appContext);
							int minDimension = Math.min(size.x, size.y);
							// The thumbnail size is the shorter screen side divided by the maximum
							// selection count, using integer division. For example, a 1080x1920
							// screen with a count of 9 gives 1080 / 9 = 120.
							int thumbnailDimension = minDimension / Application.getInstance().getMaxSelectionCount();
							CollageRenderer cr = new CollageRenderer();
							Collage collage = CollageSerializer
									.deserialize(Files.loadDocumentText(appContext, documentId));
							Bitmap thumb = cr.renderCollage(appContext, collage, thumbnailDimension, 0,
									Files.getDocumentDir(appContext, documentId), new Layouts(),
									new BackgroundShapes(), new Frames(appContext), new Textures(appContext), new Stickers(), null);
							Files.saveThumbnail(appContext, documentId, thumb);
						} catch (Throwable e) {
							HandledExceptionLoggerFactory.getLogger().logException(e);
							Files.deleteDocument(appContext, documentId);
						}
					}
				}

				// delete leftover zip files in the external files dir
				try {
					File externalDir = appContext.getExternalFilesDir(null);
					if (externalDir != null) {
						String[] zips = externalDir.list(new FilenameFilter() {
							@Override
							public boolean accept(File file, String s) {
								// Matches any name ending in "zip", whether or not a dot comes
								// before it.
								return s.endsWith("zip");
							}
						});

						// File.list returns null when the directory can't be listed, so that case
						// deletes nothing.
						if (zips != null) {
							for (String aZip : zips) {
								new File(externalDir, aZip).delete();
							}
						}
					}
				} catch (Throwable aThrowable) {
					HandledExceptionLoggerFactory.getLogger().logException(aThrowable);
				}

				// delete stale files of user generated documents
				List<String> userGeneratedDocumentIds = Files.listDocuments(appContext,
						Files.DocumentType.USER_GENERATED);
				for (String documentId : userGeneratedDocumentIds) {
					try {
						String documentDir = Files.getDocumentDir(appContext, documentId);
						String collageJson = Files.loadDocumentText(appContext, documentId);

						if (collageJson == null) {
							// the document contains no data
							Files.deleteDocument(appContext, documentId);
							continue;
						}

						Collage collage = CollageSerializer.deserialize(collageJson);
						Set<String> localFileNames = new HashSet<>();

						// Images in holes and floating images both count as references, and each
						// one is also copied into the document dir if it lives elsewhere.
						for (Image image : collage.getImagesInHoles()) {
							collectLocalFileNames(localFileNames, image, documentDir);
							copyNonDocumentImage(documentDir, image);
						}

						for (Image image : collage.getFloatingImages()) {
							collectLocalFileNames(localFileNames, image, documentDir);
							copyNonDocumentImage(documentDir, image);
						}

						// deleteStaleEntries receives the names to keep, so it has to run after
						// both loops have filled the set.
						Files.deleteStaleEntries(appContext, documentId, localFileNames);
					} catch (Throwable aThrowable) {
						Log.error(logTag, "Error in cleanup ", aThrowable);
					}
				}

				ContentPacksManager.getInstance().getPacksStorage().cleanUp(appContext);

				// The slideshow clean-up runs only when the application's feature flag is enabled.
				if (Application.getInstance().isFeatureEnabled()) {
					CleanUpJobService.cleanUp(appContext);
				}
			}

		};

		// onReceive returns as soon as the thread starts, and no reference to the thread is kept.
		cleanupTask.start();

	}
}
