// Stand-in for the ExoPlayer 2.7 API class ExoPlayerFactory, written for this project.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
                                                    MappingTrackSelector trackSelector,
                                                    DefaultLoadControl loadControl) {
        // This stub ignores loadControl, unlike ExoPlayer, which uses it to govern buffering.
        return new SimpleExoPlayer(renderersFactory, trackSelector);
    }
}
