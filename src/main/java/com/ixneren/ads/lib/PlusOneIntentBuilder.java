package com.ixneren.ads.lib;

import android.content.Context;
import android.content.Intent;

/**
 * The intent of the rate dialog, which the extra "a" set to true turns into its +1-only variant.
 */
public class PlusOneIntentBuilder {
	public final Intent intent;

	public PlusOneIntentBuilder(Context context) {
		intent = new Intent(context, RateAppDialogActivity.class);
	}
}
