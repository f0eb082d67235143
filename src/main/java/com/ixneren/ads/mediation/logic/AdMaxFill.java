/*
 * Serves a random share of loads: each call draws a number from 0 to 99 and loads the wrapped
 * provider only when it is below the configured percentage, else it reports a failed load to the
 * listener.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.AdException;
import com.ixneren.ads.mediation.AdListener;
import com.ixneren.ads.mediation.AdProvider;
import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.Proguard.KeepMethods;

import java.util.Random;

/**
 * Only serves up a certain percentage of load calls.
 *
 */
public class AdMaxFill implements AdProvider, KeepMethods {
  private static final String TAG = AdMaxFill.class.getSimpleName();

  private Random random = new Random();
  private int maxFill;
  protected AdProvider provider;
  private AdListener listener;

  /**
   * Takes the wrapped provider and a percentage string from 0 to 100; 0 never serves and 100
   * always does.
   */
  public void init(Object... params) throws AdException {
    if (params.length != 2) {
      throw new AdException("Expecting 2 args, got: " + params.length);
    }

    provider = (AdProvider) params[0];
    maxFill = Integer.parseInt((String)params[1]);

    if (maxFill < 0 || maxFill > 100) {
      throw new AdException("Invalid maxFill: " + maxFill);
    }
  }

  @Override
  public void load(Context context) {
    // With maxFill 30, draws 0 through 29 serve, which is 30 of the 100 equally likely values.
    int r = random.nextInt(100);

    if (r < maxFill) {
      AppLog.log(TAG, "maxFill is: " + maxFill + " random is: " + r + " serving");
      provider.setListener(listener);
      provider.load(context);
    } else {
      AppLog.log(TAG, "maxFill is: " + maxFill + " random is: " + r + " NOT serving");

      if (listener != null) {
        listener.onFailedToLoad(true);
      }
    }
  }

  @Override
  public void setListener(AdListener listener) {
    this.listener = listener;
  }

}
