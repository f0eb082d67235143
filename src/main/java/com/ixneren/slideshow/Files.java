package com.ixneren.slideshow;

/**
 * The slideshow documents on storage.
 */
public class Files {
	private static String documentFilePrefix = "doc_";

	/**
	 * Lets an app keep its slideshow documents apart from its other documents.
	 */
	public static void setDocumentFilePrefix(String prefix) {
		documentFilePrefix = prefix;
	}

	public static String getDocumentFilePrefix() {
		return documentFilePrefix;
	}
}
