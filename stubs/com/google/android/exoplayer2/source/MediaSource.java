// Stand-in for ExoPlayer 2 (r2.4 line, not served here): the media a player plays.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
