// Stand-in for ExoPlayer 2 (r2.4 line, not served here): data sources that read local files.
package com.google.android.exoplayer2.upstream;

public final class FileDataSourceFactory implements DataSource.Factory {
}
