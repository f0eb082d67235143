/*
 * Turns Facebook Audience Network test-device mode on by registering a fixed set of twelve device
 * hashes, or off by clearing the registered test devices.
 */
package com.mopub.mobileads;

import com.facebook.ads.AdSettings;
import com.ixneren.common.android.AppLog;

public class FacebookDebugHelper {
  public static void setTestDevices(boolean enableTestDevices) {
    AppLog.log("FacebookDebugHelper", "Setting test devices: " + enableTestDevices);
    if (enableTestDevices) {
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_1");
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_2");
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_3");
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_4");
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_5");
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_6");
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_7");
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_8");
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_9");
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_10");
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_11");
      AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_12");
    } else {
      // Clears every registered test device, not only the twelve added above.
      AdSettings.clearTestDevices();
    }
  }
}
