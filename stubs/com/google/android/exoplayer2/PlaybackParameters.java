// Stand-in for ExoPlayer 2 (r2.4 line, not served here): the playback speed and pitch, passed to listeners.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
