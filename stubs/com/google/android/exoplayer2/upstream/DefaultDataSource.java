// Stand-in for the ExoPlayer 2.7 API class DefaultDataSource, written for this project.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads http(s) URIs through a DefaultHttpDataSource (following redirects), a URI without a
 * scheme as a file path, and any other URI (file:, jar:, ...) through java.net.URL.
 */
public class DefaultDataSource implements DataSource {

    private final String userAgent;
    private DataSource httpDataSource;
    private InputStream inputStream;
    private Uri uri;

    public DefaultDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            httpDataSource = new DefaultHttpDataSource(userAgent, true);
            return httpDataSource.open(dataSpec);
        }
        if (scheme == null) {
            inputStream = new FileInputStream(uri.getPath());
        } else {
            // ExoPlayer's DefaultDataSource reads asset: and content: URIs through its own asset
            // and content sources, not through java.net.URL.
            inputStream = new URL(uri.toString()).openStream();
        }
        if (dataSpec.position > 0 && inputStream.skip(dataSpec.position) < dataSpec.position) {
            throw new IOException("Position past the end: " + dataSpec);
        }
        // dataSpec.length is ignored for file and URL reads, which run to the end; ExoPlayer's
        // file source stops at that length and returns the bytes remaining.
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (httpDataSource != null) {
            return httpDataSource.read(buffer, offset, readLength);
        }
        if (inputStream == null) {
            throw new IOException("Not open");
        }
        return inputStream.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        uri = null;
        try {
            if (httpDataSource != null) {
                httpDataSource.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } finally {
            httpDataSource = null;
            inputStream = null;
        }
    }
}
