// Stand-in for ExoPlayer 2 (r2.4 line, not served here): a selection of tracks in a group.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
  interface Factory {
  }
}
