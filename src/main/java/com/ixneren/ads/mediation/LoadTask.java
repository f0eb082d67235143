/*
 * doInBackground yields the instructions text, and onPostExecute turns it into the provider's
 * delegate on the main thread. The provider's logic, delegate, refreshSeconds and loading flag are
 * written here, and loading is cleared before the delegate's load or on failure.
 */
package com.ixneren.ads.mediation;

import android.os.AsyncTask;

import com.ixneren.ads.mediation.logic.MediationLogic;
import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.RemoteConfigProviderFactory;

import java.io.IOException;

/**
 * One load of a remotely configured provider: reads the placement's mediation instructions off
 * the main thread (taking new ones from the remote config at most as often as the placement's
 * RequestLimiter allows), then builds the provider tree when they changed and loads it.
 * Without instructions the placement id is taken as a MoPub ad unit.
 */
class LoadTask extends AsyncTask<Void, Void, String> {
  private final IxnerenRemotelyConfiguredAbstractProvider provider;

  LoadTask(IxnerenRemotelyConfiguredAbstractProvider provider) {
    this.provider = provider;
  }

  @Override
  protected String doInBackground(Void... params) {
    ProviderConfig config = provider.config;
    try {
      // A refused request from this placement's limiter skips the remote read and uses the saved
      // file.
      if (IxnerenRemotelyConfiguredAbstractProvider.instances.get(provider.placementId).tryRequest()) {
        String remote = RemoteConfigProviderFactory.getProvider().getString(config.getRemoteConfigKey());
        if (remote != null && !remote.isEmpty()) {
          config.saveMediationInstructions(remote);
        }
      }
      String json = config.loadMediationInstructions();
      if (json != null) {
        return json;
      }
    } catch (IOException e) {
      AppLog.logException(IxnerenRemotelyConfiguredAbstractProvider.tag, "Reading mediation instructions: ", e);
    }
    // For placement id P, a banner falls back to MoPubBannerProvider with P as both params, and an
    // interstitial to MoPubInterstitialProvider with P alone.
    return provider instanceof BannerProvider
        ? "{\"provider\": {\"class\": \"com.ixneren.ads.providers.mopub.MoPubBannerProvider\", \"params\": [\""
            + provider.placementId + "\", \"" + provider.placementId + "\"]}}"
        : "{\"provider\": {\"class\": \"com.ixneren.ads.providers.mopub.MoPubInterstitialProvider\", \"params\": [\""
            + provider.placementId + "\"]}}";
  }

  @Override
  protected void onPostExecute(String json) {
    try {
      // Unchanged instructions keep the existing delegate instead of rebuilding the tree.
      if (provider.logic == null || !provider.logic.isSameAs(json)) {
        MediationLogic logic = new MediationLogic(json);
        AdProvider delegate = logic.createProvider();
        // A banner placement needs a banner tree and an interstitial placement an interstitial
        // tree; a mismatch counts as bad instructions.
        if (!(provider instanceof BannerProvider ? delegate instanceof BannerProvider : delegate instanceof InterstitialProvider)) {
          throw new AdException("Wrong kind of provider for " + provider.placementId + ": " + delegate.getClass().getName());
        }
        // The old banner is destroyed only after the new tree was built and checked, so bad
        // instructions leave it in place.
        if (provider.delegate instanceof BannerProvider) {
          ((BannerProvider) provider.delegate).destroy();
        }
        provider.logic = logic;
        provider.delegate = delegate;
        provider.refreshSeconds = logic.getRefreshSeconds();
      }
    } catch (Exception e) {
      AppLog.logException(IxnerenRemotelyConfiguredAbstractProvider.tag, "Bad mediation instructions for " + provider.placementId + ": ", e);
      provider.loading.set(false);
      if (provider.listener != null) {
        provider.listener.onFailedToLoad(true);
      }
      return;
    }

    // The listener is set again on each load, so a listener changed since the tree was built still
    // gets the answer.
    provider.delegate.setListener(provider.listener);
    provider.loading.set(false);
    provider.delegate.load(provider.context);
  }
}
