// Stand-in for ExoPlayer 2 (r2.4 line, not served here): the default track selector.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {
  public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
  }
}
