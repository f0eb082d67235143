// Stand-in for ExoPlayer 2 (r2.4 line, not served here): picks the tracks each renderer plays.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
