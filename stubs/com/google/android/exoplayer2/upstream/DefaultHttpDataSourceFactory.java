// Stand-in for the ExoPlayer 2.7 API class DefaultHttpDataSourceFactory, written for this project.
package com.google.android.exoplayer2.upstream;

/** Makes DefaultHttpDataSources that send the given User-Agent. */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent);
    }
}
