// Stand-in for the ExoPlayer 2.7 API class DataSpec, written for this project.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/** Which data to read: a URI, an optional POST body, a byte range and flags. */
public final class DataSpec {

    /** The server may answer gzip-compressed. */
    public static final int FLAG_ALLOW_GZIP = 1;

    public final Uri uri;
    /** The body to POST, or null for a GET. */
    public final byte[] postBody;
    public final long absoluteStreamPosition;
    public final long position;
    /** The number of bytes to read, or C.LENGTH_UNSET for all. */
    public final long length;
    public final String key;
    public final int flags;

    public DataSpec(Uri uri, byte[] postBody, long absoluteStreamPosition, long position, long length,
                    String key, int flags) {
        this.uri = uri;
        this.postBody = postBody;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + absoluteStreamPosition + ", " + position + ", " + length
                + ", " + key + ", " + flags + "]";
    }
}
