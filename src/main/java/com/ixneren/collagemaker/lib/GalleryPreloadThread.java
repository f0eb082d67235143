package com.ixneren.collagemaker.lib;

import android.content.Context;

import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.media.model.Image;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs once the gallery is open: in each of the user's collages, deletes the files older than a
 * day that none of its images uses.
 */
class GalleryPreloadThread extends Thread {

	private final Context context;

	GalleryPreloadThread(SplashActivity activity) {
		this.context = activity.getApplicationContext();
	}

	@Override
	public void run() {
		for (String documentId : Files.listDocuments(context, Files.DocumentType.USER_GENERATED)) {
			Collage collage;
			try {
				collage = CollageSerializer.deserialize(Files.loadDocumentText(context, documentId));
			} catch (IOException e) {
				// An unreadable collage keeps all its files.
				continue;
			}
			String documentDir = Files.getDocumentDir(context, documentId);
			Set<String> filePathsToKeep = new HashSet<String>();
			for (Image image : collage.getImagesInHoles()) {
				SplashActivity.collectFilePaths(filePathsToKeep, image, documentDir);
			}
			for (Image image : collage.getFloatingImages()) {
				SplashActivity.collectFilePaths(filePathsToKeep, image, documentDir);
			}
			Files.deleteStaleEntries(context, documentId, filePathsToKeep);
		}
	}
}
