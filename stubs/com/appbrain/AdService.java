// Stands in for the AppBrain SDK's ad service (com.appbrain:appbrain-sdk): shows a placeholder
// interstitial, a dialog saying "Ad", once AppBrain.init ran and the context is a running activity.
package com.appbrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class AdService {
    boolean initialized;

    public boolean showInterstitial(Context context) {
        if (!initialized || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton(android.R.string.ok, null).show();
        return true;
    }
}
