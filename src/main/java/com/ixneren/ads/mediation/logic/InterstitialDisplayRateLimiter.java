/*
 * Applies the display rate limit to interstitials: a show reaches the wrapped interstitial
 * provider only after enough time has passed, and the time is recorded only when the ad really
 * appeared.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.Proguard.KeepMethods;

public class InterstitialDisplayRateLimiter extends AdDisplayRateLimiter implements
    InterstitialProvider, KeepMethods {

  @Override
  public boolean showInterstitial(Context context) {
    boolean shown;

    setContext(context);

    if (isUnderLimit()) {
      shown = ((InterstitialProvider) provider).showInterstitial(context);
      if (shown) {
        // Saving only after a real show means a failed attempt does not start a new wait.
        saveLastShowTime();
      }
    } else {
      AppLog.log(TAG, "Display Rate limiting enforced.");
      shown = false;

      // A refused show is reported as a final load failure.
      if (listener != null) {
        listener.onFailedToLoad(true);
      }
    }

    return shown;
  }

}
