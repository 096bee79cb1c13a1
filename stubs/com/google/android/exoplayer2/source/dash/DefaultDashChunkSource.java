// Stand-in for the ExoPlayer 2.7 API class DefaultDashChunkSource, written for this project.
// The project only makes its Factory and hands it to DashMediaSource.Factory; the stand-in loads
// no chunks.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
