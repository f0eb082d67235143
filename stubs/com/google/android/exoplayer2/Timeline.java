// Stand-in for ExoPlayer 2 (r2.4 line, not served here): the media's timeline, passed to listeners.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
