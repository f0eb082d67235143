/*
 * Shows an error from a string resource as a long toast.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.widget.Toast;

public class UiUtil {
	public static void showError(Activity activity, int messageResId) {
		Toast.makeText(activity, messageResId, Toast.LENGTH_LONG).show();
	}
}
