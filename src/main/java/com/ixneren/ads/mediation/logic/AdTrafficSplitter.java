/*
 * Picks one of several wrapped providers at random on each load, weighted by a ratio per provider,
 * and loads only that one. The choice is kept in selectedProvider for subclasses and gets the
 * outer listener directly.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;

import com.ixneren.ads.mediation.AdListener;
import com.ixneren.ads.mediation.AdProvider;
import com.ixneren.common.android.ActivityUtils;
import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.Proguard.KeepMethods;

import java.util.ArrayList;
import java.util.Random;

public class AdTrafficSplitter implements AdProvider, KeepMethods {
  private static final String TAG = AdTrafficSplitter.class.getSimpleName();
  private static Random random = new Random();
  protected ArrayList<AdProvider> providers;
  protected AdProvider selectedProvider;
  protected AdListener listener;
  private int[] splitRatio;

  /**
   * Params hold all providers first, then one ratio string per provider in the same order: (A, B,
   * "70", "30") gives providers [A, B] and ratios [70, 30].
   */
  public void init(Object... params) {
    int numProviders = params.length / 2;
    AdProvider[] providers = new AdProvider[numProviders];
    int[] splitRatio = new int[numProviders];

    int idx = 0;
    for (; idx < numProviders; ++idx) {
      providers[idx] = (AdProvider) params[idx];
    }

    setProviders(providers);

    idx = 0;
    for (int i = numProviders; i < params.length; ++i, ++idx) {
      splitRatio[idx] = Integer.valueOf((String) params[i]);
    }
    setSplitRatio(splitRatio);
  }

  void setProviders(AdProvider[] providers) {
    this.providers = new ArrayList<AdProvider>(providers.length);
    for (AdProvider p : providers) {
      this.providers.add(p);
    }
  }

  public void setSplitRatio(int[] splitRatio) {
    this.splitRatio = splitRatio;
  }

  @Override
  public void load(Context context) {
    // Ratios and providers must pair up one to one, since the returned index is used on the
    // provider list.
    AppLog.assertTrue(splitRatio.length == providers.size());

    // The random value lies in 0 to 99, so ratios act as percentages; selectByRatio turns it and
    // the ratios into the index of the provider to use, chosen afresh on every load.
    int idx = ActivityUtils.selectByRatio(context, random.nextInt(100), splitRatio);
    selectedProvider = providers.get(idx);
    selectedProvider.setListener(listener);
    selectedProvider.load(context);
  }

  @Override
  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  private String providersToString() {
    StringBuilder sb = new StringBuilder();
    for (AdProvider p : providers) {
      sb.append(p.getClass().getSimpleName()).append(", ");
    }
    sb.delete(sb.length() - 2, sb.length());
    return sb.toString();
  }
}
