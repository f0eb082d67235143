package com.ixneren.photosuite.editor;

import android.app.Activity;
import android.content.Intent;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.CommonAnalyticsConstants;
import com.ixneren.common.android.Files;
import com.ixneren.common.android.IxnerenAppInfo;

import java.io.File;

/**
 * Hands a photo to the maker's photo editor app.
 */
public class PhotoEditorIntentHelper {
	/**
	 * Opens the photo in the editor app for a result under requestCode; without the app, opens its
	 * store page instead.
	 */
	public static void openInPhotoEditor(Activity activity, int requestCode, String path, CommonAnalyticsConstants.ReferrerSource referrer) {
		String editorPackage = IxnerenAppInfo.FACE_EDITOR.getPackageName();
		if (IxnerenAppInfo.isInstalled(activity, IxnerenAppInfo.FACE_EDITOR)) {
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setDataAndType(Files.getUriForFile(activity, new File(path)), "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setPackage(editorPackage);
			activity.startActivityForResult(intent, requestCode);
		} else {
			AndroidUtil.openAppStorePage(activity, referrer, editorPackage);
		}
	}
}
