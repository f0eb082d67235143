// Stand-in for ExoPlayer 2 (r2.4 line, not served here): a track selector whose renderers can be turned off.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseBooleanArray;

public abstract class MappingTrackSelector extends TrackSelector {
  private final SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();

  public final void setRendererDisabled(int rendererIndex, boolean disabled) {
    rendererDisabledFlags.put(rendererIndex, disabled);
  }
}
