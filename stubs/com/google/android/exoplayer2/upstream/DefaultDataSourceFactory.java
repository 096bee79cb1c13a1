// Stand-in for the ExoPlayer 2.7 API class DefaultDataSourceFactory, written for this project.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Makes DefaultDataSources (http(s), file and other URL schemes) with the given User-Agent. */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource(userAgent);
    }
}
