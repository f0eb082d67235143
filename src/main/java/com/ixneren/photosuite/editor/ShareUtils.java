package com.ixneren.photosuite.editor;

/**
 * Sharing settings of the photo suite apps.
 */
public class ShareUtils {
	/**
	 * The largest video, in MB, the share screen lets go to Gmail without a warning.
	 */
	public static String[] getRemoteConfigDefaultValues() {
		return new String[]{"gmailMaxAttachmentSizeMB", "25"};
	}
}
