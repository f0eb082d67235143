// Stand-in for ExoPlayer 2 (r2.4 line, not served here): the selected tracks, passed to listeners.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
