// Stand-in for the ExoPlayer 2.7 API interface MediaSource, written for this project.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Media that a player can prepare. */
public interface MediaSource {

    /**
     * Stand-in hook called by SimpleExoPlayer.prepare: reads the source (its manifest or playlist)
     * and tells what it holds. A load or parse failure is an IOException.
     */
    Content load() throws IOException;

    /** What a source holds, as read by load(). */
    final class Content {
        /** C.TIME_UNSET when not known. */
        public long durationMs = C.TIME_UNSET;
        /** The main video's format, or null when not known. */
        public Format videoFormat;
        /** The sample mime types the content needs decoders for. */
        public final List<String> sampleMimeTypes = new ArrayList<>();
        /** The text track groups. */
        public final List<TrackGroup> textGroups = new ArrayList<>();
        /** DRM init data (a pssh box) when the content is protected, else null. */
        public byte[] drmInitData;
        /** The licence URL named by the content, or "" when it names none. */
        public String licenseUrl = "";
    }
}
