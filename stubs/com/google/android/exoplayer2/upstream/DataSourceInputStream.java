// Stand-in for the ExoPlayer 2.7 API class DataSourceInputStream, written for this project.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;

/** An InputStream over a DataSource; the source is opened on the first read. */
public final class DataSourceInputStream extends InputStream {

    private final DataSource dataSource;
    private final DataSpec dataSpec;
    private boolean opened;
    private boolean closed;

    public DataSourceInputStream(DataSource dataSource, DataSpec dataSpec) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int count = read(one, 0, 1);
        return count == -1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // A read after close throws IOException here, where ExoPlayer's class fails an assertion
        // with IllegalStateException.
        if (closed) {
            throw new IOException("Stream closed");
        }
        if (!opened) {
            dataSource.open(dataSpec);
            opened = true;
        }
        if (length == 0) {
            return 0;
        }
        return dataSource.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            closed = true;
            dataSource.close();
        }
    }
}
