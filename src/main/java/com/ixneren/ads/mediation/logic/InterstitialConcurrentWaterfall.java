/*
 * Loads every configured interstitial provider at once and, at show time, asks them in list order
 * until one shows. All providers share one ConcurrentAdListener, built with the provider count and
 * wrapping the outer listener, so their load callbacks pass through it.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.AdListener;
import com.ixneren.ads.mediation.InterstitialProvider;
import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.Proguard.KeepMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows for interstitials to be shown / cached in parallel from k different providers. 
 * At show time, try each provider in turn until one of them actually shows.
 * 
 */
public class InterstitialConcurrentWaterfall implements InterstitialProvider, KeepMethods {
  private static final String TAG = InterstitialConcurrentWaterfall.class.getSimpleName();

  private List<InterstitialProvider> providers;

  private AdListener listener;

  public void init(Object... params) {
    providers = new ArrayList<InterstitialProvider>(params.length);
    for (Object o : params) {
      providers.add((InterstitialProvider)o);
    }
  }

  @Override
  public void load(Context context) {

    // A new shared listener is built on each load and reads the outer listener now, so setListener
    // must come first.
    ConcurrentAdListener cal = new ConcurrentAdListener(providers.size());
    cal.setListener(listener);

    for (InterstitialProvider p : providers) {
      p.setListener(cal);
      p.load(context);
    }
  }

  @Override
  public boolean showInterstitial(Context activity) {
    boolean shown = false;
    // List order sets priority: the first provider that shows wins and later ones are not asked.
    // Returns false when none shows, including with no providers.
    for (InterstitialProvider p : providers) {
      if (p.showInterstitial(activity)) {
        shown = true;
        break;
      }
    }

    if (!shown) {
      AppLog.log(TAG, "no provider was ready with an interstitiatl");
    }

    return shown;
  }

  @Override
  public void setListener(AdListener listener) {
    this.listener = listener;
  }

}
