// Stand-in for ExoPlayer 2 (r2.4 line, not served here): a source of media data.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
  interface Factory {
  }
}
