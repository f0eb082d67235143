// Stands in for IronSource MobileCore's offerwall manager (com.ironsource.mobilcore): it holds the
// SDK's connectivity receiver that the app's sources carried as the piece OfferwallManager$2,
// keeps the context the receiver reads and hears when the device is online again.
package com.ironsource.mobilcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OfferwallManager {
    Context context;

    /**
     * Receiver that reports connectivity changes to its OfferwallManager; only a present connection
     * triggers a callback, and losing the connection is logged but ignored.
     */
    final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the current network state instead of the intent's extras, so it gives the same
            // answer whatever the broadcast says.
            boolean hasInternetConnection = NetworkUtils.hasInternetConnection(OfferwallManager.this.context);
            Logger.log("OfferwallManager | mConnectivityReceiver | called , hasInternetConnection:" + hasInternetConnection, 55);
            if (hasInternetConnection) {
                onInternetConnected();
            }
        }
    };

    void onInternetConnected() {
        Logger.log("OfferwallManager | onInternetConnected", 55);
    }
}
