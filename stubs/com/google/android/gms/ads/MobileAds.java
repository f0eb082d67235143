// Stands in for the Google Mobile Ads SDK entry point (com.google.android.gms:play-services-ads):
// remembers that it was initialized and with which app id; it contacts no ad server.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String applicationId;

    public static synchronized void initialize(Context context, String appId) {
        applicationId = appId;
    }

    public static synchronized boolean isInitialized() {
        return applicationId != null;
    }
}
