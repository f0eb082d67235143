// Stands in for IronSource MobileCore's offerwall manager (com.ironsource.mobilcore): the outer
// class of the SDK's connectivity receiver OfferwallManager$2 that the app's sources hold; it
// keeps the context the receiver reads and hears when the device is online again.
package com.ironsource.mobilcore;

import android.content.Context;

public class OfferwallManager {
    Context context;

    void onInternetConnected() {
        Logger.log("OfferwallManager | onInternetConnected", 55);
    }
}
