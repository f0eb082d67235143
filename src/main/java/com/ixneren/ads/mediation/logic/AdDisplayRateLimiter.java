/*
 * Wraps another ad provider and gates showing it on the time since the last recorded show, kept as
 * epoch milliseconds under one key in a named SharedPreferences file. load() makes this object the
 * wrapped provider's listener, so load callbacks pass through it to whatever listener was set
 * here. Subclasses call isUnderLimit() before a show and saveLastShowTime() after a successful
 * one.
 */
package com.ixneren.ads.mediation.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.ads.mediation.AdException;
import com.ixneren.ads.mediation.AdListener;
import com.ixneren.ads.mediation.AdProvider;
import com.ixneren.common.android.AppLog;
import com.ixneren.common.android.Proguard.KeepMethods;

/**
 * Limits the times when the ad is shown. The time of the last show is kept and used for decisions.
 *
 */
public abstract class AdDisplayRateLimiter implements AdListener, AdProvider, KeepMethods {

  protected static final String TAG = AdDisplayRateLimiter.class.getSimpleName();

  private String prefsName;
  private int minSecondsBetweenLoads;
  protected AdProvider provider;
  protected AdListener listener;
  private Context context;

  /**
   * Expects exactly the wrapped provider, the minimum gap in seconds as a decimal string, and the
   * preferences file name, in that order; wrong types throw ClassCastException and a non-numeric
   * gap throws NumberFormatException.
   */
  public void init(Object... params) throws AdException {
    if (params.length != 3) {
      throw new AdException("Expecting 3 params, got: " + params.length);
    }

    provider = (AdProvider) params[0];
    minSecondsBetweenLoads = Integer.parseInt((String) params[1]);
    prefsName = (String) params[2];
  }

  protected void setContext(Context context) {
    this.context = context;

  }

  @Override
  public void load(Context context) {
    // Kept because isUnderLimit() and saveLastShowTime() take no context; they fail until load()
    // or setContext() has stored one.
    this.context = context;

    SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

    // Registering itself, not the outer listener, routes load results through onLoaded and
    // onFailedToLoad below.
    provider.setListener(this);
    provider.load(context);
  }

  protected boolean isUnderLimit() {
    boolean isUnderLimit = false;

    SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    long lastTime = preferences.getLong("ad_last_shown", 0);

    // With nothing stored, lastTime is 0, so timePassed is the whole epoch time and the check
    // passes. The test is strict: with a 60 second gap, 60000 ms passed is refused and 60001 ms is
    // allowed.
    long timePassed = System.currentTimeMillis() - lastTime;
    if (timePassed > 1000 * minSecondsBetweenLoads) {
      isUnderLimit = true;
    }

    AppLog.log(TAG, "Minimum time between loads is: " + minSecondsBetweenLoads + " time passed: "
        + timePassed + " isUnderLimit? " + isUnderLimit);

    return isUnderLimit;
  }

  protected void saveLastShowTime() {
    SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    // Writes the key isUnderLimit() reads; apply() saves to disk in the background, but the next
    // read in this process sees the new value at once.
    editor.putLong("ad_last_shown", System.currentTimeMillis());
    editor.apply();
  }

  @Override
  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  @Override
  public void onLoaded(String detailText) {
    if (listener != null) {
      listener.onLoaded(detailText);
    }
  }

  @Override
  public void onFailedToLoad(boolean notTryingAgain) {
    if (listener != null) {
      listener.onFailedToLoad(notTryingAgain);
    }
  }

}
