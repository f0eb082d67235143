// Stand-in for ExoPlayer 2 (r2.4 line, not served here): makes the extractors that read media containers.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
