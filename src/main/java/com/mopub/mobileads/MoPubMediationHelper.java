/*
 * Decides MoPub interstitial fills from a server-supplied fill_rate percentage. notifyLoadResult
 * parses it, draws a random number and tells the listener loaded or no-fill, reporting a
 * configuration error when parsing fails. The methods synchronize on the class and share one
 * Random.
 */
package com.mopub.mobileads;

import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.ixneren.common.android.AppLog;

import java.util.Map;
import java.util.Random;

public class MoPubMediationHelper {
  public static final String TAG = MoPubMediationHelper.class.getSimpleName();

  private static Random random = new Random();
  
  /**
   * Reports either a loaded ad or a no-fill to the listener, according to the server's fill rate.
   */
  static synchronized void notifyLoadResult(CustomEventInterstitialListener listener, Map<String, String> serverExtras) {
    AppLog.assertUiThread();
    try {
      int fillRate = parseFillRate(serverExtras);
      boolean shouldFill = shouldFill(fillRate);
      if (listener != null) {
        if (shouldFill) {
          listener.onInterstitialLoaded();
        } else {
          listener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
        }
      }
    } catch (Throwable t) {
      AppLog.logException(TAG, "Error: ", t);
      
      if (listener != null) {
        listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      }
    }
  }

  // Returns true with a probability of fillRate percent.
  static synchronized boolean shouldFill(int fillRate) {
      int ri = random.nextInt(100);
      // Shifts the draw from 0..99 to 1..100, so fillRate 0 never fills and 100 always does; with
      // 30, draws 1 to 30 fill.
      ri++;
      
      boolean shouldFill = ri<=fillRate;
      
      AppLog.log("server requested fill rate: " + fillRate + " random: " + ri + " shouldFill? " + shouldFill);

      return shouldFill;
  }

  static int parseFillRate(Map<String, String> serverExtras) {
    int fillRate = Integer.valueOf(serverExtras.get("fill_rate"));

    if (fillRate<0 || fillRate>100) {
      String msg = "FILL_RATE is expected to be an integer between 0 and 100 inclusive, got: " + fillRate;
      AppLog.error(TAG, msg);

      throw new IllegalArgumentException(msg);
    }
    return fillRate;
  }
}
