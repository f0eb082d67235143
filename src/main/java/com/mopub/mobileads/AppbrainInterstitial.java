/*
 * MoPub custom interstitial backed by AppBrain. Loading initializes AppBrain and decides fill from
 * the server's fill_rate, and showing asks AppBrain to display its interstitial.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.appbrain.AppBrain;
import com.ixneren.common.android.Proguard.KeepMethods;
import com.ixneren.common.android.AppLog;

import java.util.Map;

public class AppbrainInterstitial extends CustomEventInterstitial implements KeepMethods {

  private CustomEventInterstitialListener listener;
  private Context context;

  @Override
  protected void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
    AppLog.assertUiThread();
    this.listener = listener;
    // Keeps the context as passed, unlike the abstract ixneren interstitial, which stores the
    // application context.
    this.context = context;

    AppBrain.init(context);

    // Load success comes from a random draw against fill_rate, not from AppBrain's own ad
    // readiness.
    MoPubMediationHelper.notifyLoadResult(this.listener, serverExtras);
  }

  @Override
  protected void showInterstitial() {
    AppLog.assertUiThread();
    AppBrain.getAds().showInterstitial(context);
    if (listener!=null) {
      listener.onInterstitialShown();
    }

  }

  @Override
  protected void onInvalidate() {

  }

}
