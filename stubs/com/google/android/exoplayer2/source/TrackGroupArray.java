// Stand-in for ExoPlayer 2 (r2.4 line, not served here): the track groups of the media, passed to listeners.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
