// Stand-in for the ExoPlayer 2.7 API class TrackGroup, written for this project.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

/** Tracks that carry the same content in different formats. */
public final class TrackGroup {

    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats.clone();
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
