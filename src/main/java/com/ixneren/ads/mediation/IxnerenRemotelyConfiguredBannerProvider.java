/*
 * Wraps a remotely configured banner delegate and adds timed refresh. Each getView with a positive
 * refreshSeconds posts refreshTask on the returned view, and the task reloads the banner unless
 * the activity is finishing. pause removes the pending refresh and resume reposts it with a full
 * delay, while refreshView remembers which view holds it; destroy cancels it. pause, resume and
 * destroy are forwarded to the delegate when one exists.
 */
package com.ixneren.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixneren.common.android.ActivityUtils;
import com.ixneren.common.android.Proguard.KeepMethods;
import com.ixneren.common.android.AppLog;

public class IxnerenRemotelyConfiguredBannerProvider extends IxnerenRemotelyConfiguredAbstractProvider implements
    BannerProvider, KeepMethods {
  private static final String tag = IxnerenRemotelyConfiguredBannerProvider.class.getSimpleName();

  // View that holds refreshTask, pending or (while paused) to be posted on resume; null when none.
  private View refreshView;
  /**
   * Set by pause and cleared by resume; while set, getView records the view but posts no refresh.
   */
  private boolean paused;

  public IxnerenRemotelyConfiguredBannerProvider(Context context, String placementId) {
    super(context, placementId);
  }

  public void init(Object... initializationParams) {

  }

  @Override
  public void load(Context context) {
    // refreshTask later casts context to Activity, so a non-Activity context would fail there.
    AppLog.assertTrue(context instanceof Activity, "Loading banner should be done from activity context");
    loadInBackground(context);
  }

  
  @Override
  public void pause() {
    paused = true;
    if (refreshView != null) {
      refreshView.removeCallbacks(refreshTask);
    }
    BannerProvider ad = (BannerProvider) delegate;
    if (ad!=null) {
      ad.pause();
    }
  }
  
  @Override
  public void resume() {
    BannerProvider ad = (BannerProvider) delegate;
    if (ad!=null) {
      ad.resume();
    }
    paused = false;
    // Removing before posting leaves a single pending refresh on the view, even if getView had
    // posted several.
    if (refreshView != null && refreshSeconds>0) {
      refreshView.removeCallbacks(refreshTask);
      refreshView.postDelayed(refreshTask, refreshSeconds*1000);
    }
  }
  
  @Override
  public void destroy() {
    if (refreshView != null) {
      refreshView.removeCallbacks(refreshTask);
      // Clearing the view keeps a later resume from posting the refresh again.
      refreshView = null;
    }
    BannerProvider ad = (BannerProvider) delegate;
    if (ad!=null) {
      ad.destroy();
    }
  }

  private Runnable refreshTask = new Runnable() {
    @Override
    public void run() {
      AppLog.log("Refreshing banner");
      // Cleared before reloading, so pause or destroy during the new load no longer touch the old
      // view.
      refreshView = null;
      Activity activity = (Activity) context;
      if (ActivityUtils.isFinishing(activity)) {
        AppLog.log("Activity is finishing, Not refreshing ad.");
      } else {
        load(activity);
      }
    }
  };

  @Override
  public View getView() {
    BannerProvider ad = (BannerProvider) delegate;
    View view = null;
    
    if (ad!=null) {
      view = ad.getView();
      // Each getView call while not paused posts another refresh. For example, refreshSeconds 30
      // posts refreshTask with a 30000 ms delay. Zero or negative disables refresh.
      if (refreshSeconds>0 && view!=null) {
        refreshView = view;
        if (!paused) {
          AppLog.log("Scheduling ad refresh in" + refreshSeconds + " seconds");
          view.postDelayed(refreshTask, refreshSeconds*1000);
        }
      }
    }
    
    return view;
  }

}
