// Stands in for the AppBrain SDK's entry point (com.appbrain:appbrain-sdk): init() readies the ad
// service, whose showInterstitial puts up a placeholder ad (a dialog saying "Ad") on an activity.
package com.appbrain;

import android.content.Context;

public class AppBrain {
    private static final AdService ads = new AdService();

    public static void init(Context context) {
        ads.initialized = true;
    }

    public static AdService getAds() {
        return ads;
    }
}
