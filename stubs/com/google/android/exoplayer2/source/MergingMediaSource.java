// Stand-in for the ExoPlayer 2.7 API class MergingMediaSource, written for this project.
package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * Plays several sources together. The first source gives the duration, the video format, the DRM
 * data and the decoders needed; the text track groups of all sources are merged, in order. The
 * sources are read in order, so the first failure (the first source's, if it fails) is the one
 * reported.
 */
public final class MergingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources.clone();
    }

    @Override
    public Content load() throws IOException {
        Content merged = mediaSources[0].load();
        for (int i = 1; i < mediaSources.length; i++) {
            merged.textGroups.addAll(mediaSources[i].load().textGroups);
        }
        return merged;
    }
}
