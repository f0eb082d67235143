package com.ixneren.ads.mediation;

import android.content.Context;

/**
 * A node of a mediation tree: a network's ad or a rule over other providers. Each one is made by
 * name from the mediation instructions, then given its params through a public
 * {@code init(Object...)}.
 */
public interface AdProvider {
  void load(Context context);

  void setListener(AdListener listener);
}
