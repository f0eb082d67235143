/*
 * Base for the ixneren MoPub interstitials. Loading stores the listener and application context,
 * then lets MoPubMediationHelper decide fill from the server's fill_rate; subclasses supply
 * showInterstitial.
 */
package com.mopub.mobileads;

import android.content.Context;

import com.ixneren.common.android.AppLog;

import java.util.Map;

public abstract class IxnerenAbstractInterstitial extends CustomEventInterstitial {
  static final String tag = IxnerenAbstractInterstitial.class.getSimpleName();

  protected CustomEventInterstitialListener listener;
  protected Context context;
  @Override
  protected synchronized void loadInterstitial(Context context, CustomEventInterstitialListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
    AppLog.assertUiThread();
    this.listener = listener;
    // Keeping the application context means no activity is held after load.
    this.context = context.getApplicationContext();  
    
    MoPubMediationHelper.notifyLoadResult(listener, serverExtras);

  }

  @Override
  protected void onInvalidate() {

  }
}
