package com.ixneren.video.rendering;

import android.app.Activity;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.video.VideoSupportVerifier;

/**
 * Tests which video encoders the device has, before the renderer is set to use them.
 */
public class DeviceVideoCapabilitiesTester {
	private static final String TAG = DeviceVideoCapabilitiesTester.class.getSimpleName();

	public DeviceVideoCapabilitiesTester(Activity activity) {
	}

	public void runTest(Activity activity) {
		Log.info(TAG, "HEVC encoder: " + VideoSupportVerifier.getInstance().isHevcSupported());
	}
}
