package com.ironsource.mobilcore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that reports connectivity changes to its OfferwallManager; only a present connection
 * triggers a callback, and losing the connection is logged but ignored.
 */
class OfferwallManager$2 extends BroadcastReceiver {
    final OfferwallManager offerwallManager;

    OfferwallManager$2(OfferwallManager offerwallManager) {
        this.offerwallManager = offerwallManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the current network state instead of the intent's extras, so it gives the same
        // answer whatever the broadcast says.
        boolean hasInternetConnection = NetworkUtils.hasInternetConnection(this.offerwallManager.context);
        Logger.log("OfferwallManager | mConnectivityReceiver | called , hasInternetConnection:" + hasInternetConnection, 55);
        if (hasInternetConnection) {
            this.offerwallManager.onInternetConnected();
        }
    }
}
