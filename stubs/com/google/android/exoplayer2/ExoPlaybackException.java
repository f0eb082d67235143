// Stand-in for ExoPlayer 2 (r2.4 line, not served here): an error while preparing or playing.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
  ExoPlaybackException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
