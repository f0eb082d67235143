/*
 * Passes a load on to a wrapped provider only when the device's detected country code is in a
 * configured set, or when RegionUtils reports a restricted region; otherwise it reports a failed
 * load to the listener.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.AdException;
import com.ixneren.ads.mediation.AdListener;
import com.ixneren.ads.mediation.AdProvider;
import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.CountryDetector;
import com.ixneren.common.android.Proguard.KeepMethods;
import com.ixneren.common.android.RegionUtils;

import java.util.HashSet;
import java.util.Set;

public class AdIncludeCountries implements AdProvider, KeepMethods {

  private static final String TAG = AdIncludeCountries.class.getSimpleName();

  private Set<String> countries = new HashSet<String>();
  protected AdProvider provider;
  private AdListener listener;

  /**
   * The first param is the wrapped provider and every later one is a country code; duplicates
   * collapse in the set, and matching is an exact, case-sensitive string comparison.
   */
  public void init(Object... params) throws AdException {
    if (params.length < 2) {
      throw new AdException("Expecting at least 2 args, got: " + params.length);
    }

    provider = (AdProvider) params[0];

    for (int i = 1, l = params.length; i < l; ++i) {
      countries.add((String) params[i]);
    }
  }

  @Override
  public void load(Context context) {
    String country = CountryDetector.getInstance().getCountryCode(context);
    if (countries.contains(country) || RegionUtils.isRestricted()) {
      AppLog.log(TAG, "Serving to country: " + country);
      // The outer listener goes straight to the wrapped provider, so setListener must be called
      // before load, and later callbacks do not pass through this class.
      provider.setListener(listener);
      provider.load(context);
    } else {
      AppLog.log(TAG, "Not serving to country: " + country);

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
