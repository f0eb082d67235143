// Stand-in for ExoPlayer 2 (r2.4 line, not served here): the extractors of all supported containers.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
