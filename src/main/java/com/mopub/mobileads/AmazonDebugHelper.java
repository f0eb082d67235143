/*
 * Logs the requested setting and switches the Amazon ad SDK's test mode on or off through
 * AdRegistration.enableTesting.
 */
package com.mopub.mobileads;

import com.amazon.device.ads.AdRegistration;
import com.ixneren.common.android.AppLog;

public class AmazonDebugHelper {
  public static void setTesting(boolean shouldTest) {
    AppLog.log("AmazonDebugHelper", "Setting test devices: " + shouldTest);
    AdRegistration.enableTesting(shouldTest);
  }
}
