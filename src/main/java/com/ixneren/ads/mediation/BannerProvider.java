/*
 * A provider with a view; LoadTask destroys a replaced banner delegate.
 */
package com.ixneren.ads.mediation;

import android.view.View;

public interface BannerProvider extends AdProvider {
  void pause();

  void resume();

  void destroy();

  View getView();
}
