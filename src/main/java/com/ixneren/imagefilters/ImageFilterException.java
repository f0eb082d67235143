/*
 * Checked error a filter throws, with a message, when it can't run.
 */
package com.ixneren.imagefilters;

public class ImageFilterException extends Exception {
	public ImageFilterException(String message) {
		super(message);
	}
}
