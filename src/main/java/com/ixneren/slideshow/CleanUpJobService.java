package com.ixneren.slideshow;

import android.content.Context;

import com.ixneren.common.FileUtil;

/**
 * Storage maintenance of the slideshows, run with the app's clean-up: the slideshows the user
 * deleted are removed for good.
 */
public class CleanUpJobService {
	public static void cleanUp(Context context) {
		for (String documentId : Files.listSlideshows(context, Files.SlideshowType.DELETED)) {
			FileUtil.deleteRecursively(Files.getDocumentDir(context, documentId).getPath());
		}
	}
}
