// Stand-in for the ExoPlayer 2.7 API interface DataSource, written for this project.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/** Reads the data a DataSpec names. */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the source; returns the number of bytes it will give, or C.LENGTH_UNSET. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes; returns -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    /** The URI being read, or null when not open. */
    Uri getUri();

    void close() throws IOException;
}
