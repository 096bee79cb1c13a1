// Stand-in for the ExoPlayer 2.7 API class DefaultHttpDataSource, written for this project.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads over HttpURLConnection: a POST of DataSpec.postBody when it is set, otherwise a GET. An
 * answer outside 2xx throws InvalidResponseCodeException. Redirects are not followed unless the
 * source was made to follow them (DefaultDataSource does, for plain loads).
 */
public class DefaultHttpDataSource implements HttpDataSource {

    private final String userAgent;
    private final boolean followRedirects;
    private final Map<String, String> requestProperties = new HashMap<>();
    private HttpURLConnection connection;
    private InputStream inputStream;

    /**
     * Redirects stay off with this constructor, so a 3xx ends in InvalidResponseCodeException;
     * ExoPlayer's class follows same-protocol redirects.
     */
    public DefaultHttpDataSource(String userAgent) {
        this(userAgent, false);
    }

    DefaultHttpDataSource(String userAgent, boolean followRedirects) {
        this.userAgent = userAgent;
        this.followRedirects = followRedirects;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Connection failures come out as plain IOExceptions; ExoPlayer's class wraps them in
        // HttpDataSourceException.
        URLConnection urlConnection = new URL(dataSpec.uri.toString()).openConnection();
        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP URL: " + dataSpec.uri);
        }
        connection = (HttpURLConnection) urlConnection;
        // No connect or read timeout is set, so HttpURLConnection's default of zero (no limit)
        // applies; ExoPlayer's class uses 8-second timeouts by default.
        connection.setInstanceFollowRedirects(followRedirects);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        for (Map.Entry<String, String> property : requestProperties.entrySet()) {
            connection.setRequestProperty(property.getKey(), property.getValue());
        }
        if ((dataSpec.flags & DataSpec.FLAG_ALLOW_GZIP) == 0) {
            connection.setRequestProperty("Accept-Encoding", "identity");
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += dataSpec.position + dataSpec.length - 1;
            }
            connection.setRequestProperty("Range", range);
        }
        if (dataSpec.postBody != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(dataSpec.postBody.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(dataSpec.postBody);
            } finally {
                out.close();
            }
        }

        int responseCode = connection.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
            close();
            throw new InvalidResponseCodeException(responseCode, headers, dataSpec);
        }
        inputStream = connection.getInputStream();
        long contentLength = connection.getContentLengthLong();
        return contentLength >= 0 ? contentLength : C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (inputStream == null) {
            throw new IOException("Not open");
        }
        return inputStream.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return connection == null ? null : Uri.parse(connection.getURL().toString());
    }

    @Override
    public void close() throws IOException {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } finally {
            inputStream = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
