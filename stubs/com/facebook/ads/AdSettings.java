// Stands in for Facebook Audience Network's settings (com.facebook.android:audience-network-sdk):
// keeps the test device hashes.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new LinkedHashSet<>();

    public static synchronized void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    public static synchronized void clearTestDevices() {
        testDevices.clear();
    }
}
