// Stand-in for the ExoPlayer 2.7 API class SingleSampleMediaSource, written for this project.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * One side-loaded sample file (such as a WebVTT file) in the given Format. It gives one text track
 * group holding that Format; the file itself is not read when preparing.
 */
public final class SingleSampleMediaSource implements MediaSource {

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public SingleSampleMediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            return new SingleSampleMediaSource(format, durationUs);
        }
    }

    private final Format format;
    private final long durationUs;

    private SingleSampleMediaSource(Format format, long durationUs) {
        this.format = format;
        this.durationUs = durationUs;
    }

    @Override
    public Content load() {
        Content content = new Content();
        content.durationMs = durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        content.textGroups.add(new TrackGroup(format));
        return content;
    }
}
