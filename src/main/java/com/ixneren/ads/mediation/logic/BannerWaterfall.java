/*
 * Loads banner providers as a waterfall starting from the first; each attempt gets a fresh
 * WaterfallStepListener tied to this object, and currentIndex marks the provider whose view is
 * shown. The loading flag makes load() ignore calls while an attempt is marked in progress. pause,
 * resume and destroy go to every provider, not only the current one.
 */
package com.ixneren.ads.mediation.logic;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixneren.ads.mediation.AdListener;
import com.ixneren.ads.mediation.BannerProvider;
import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.Proguard.KeepMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerWaterfall implements BannerProvider, KeepMethods {

  final static String TAG = BannerWaterfall.class.getSimpleName();

  List<BannerProvider> providers;
  AdListener listener;
  AtomicBoolean loading = new AtomicBoolean(false);
  int currentIndex = 0;
  private Activity activity;

  public static BannerWaterfall create(BannerProvider... providers) {
    BannerWaterfall bw = new BannerWaterfall();
    bw.setProviders(providers);
    return bw;
  }

  /**
   * Every param must be a BannerProvider, in the order they are tried.
   */
  public void init(Object... params) {
    providers = new ArrayList<BannerProvider>(params.length);
    for (Object o : params) {
      providers.add((BannerProvider)o);
    }
  }

  public void setProviders(BannerProvider[] providers) {
    this.providers = new ArrayList<BannerProvider>(providers.length);
    Collections.addAll(this.providers, providers);
  }

  @Override
  public void load(Context context) {
    // The context must be an Activity, since it is kept for loadInternal(); anything else throws
    // ClassCastException.
    activity = (Activity)context;
    if (loading.get()) {
      AppLog.warn("already loading, ignoring");
    } else {
      // The last provider used is detached so it holds no step listener from the previous run,
      // then the waterfall restarts at index 0. An empty provider list throws here.
      BannerProvider prev = providers.get(currentIndex);
      prev.setListener(null);
      currentIndex = 0;
      loadInternal();
    }
  }

  final void loadInternal() {
    BannerProvider p = providers.get(currentIndex);
    // Loads whichever provider currentIndex points at with the saved Activity; loading is set
    // before the call so a load() arriving during it is ignored.
    p.setListener(new WaterfallStepListener(this));
    loading.set(true);
    p.load(activity);
  }

  @Override
  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  @Override
  public void pause() {
    for (BannerProvider p : providers) {
      p.pause();
    }
  }

  @Override
  public void resume() {
    for (BannerProvider p : providers) {
      p.resume();
    }
  }

  @Override
  public void destroy() {
    for (BannerProvider p : providers) {
      p.destroy();
    }
  }

  @Override
  public View getView() {
    // The provider at currentIndex, which right after a restart is the first one.
    return providers.get(currentIndex).getView();
  }


}
