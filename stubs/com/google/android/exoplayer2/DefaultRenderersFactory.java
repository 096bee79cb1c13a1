// Stand-in for the ExoPlayer 2.7 API class DefaultRenderersFactory, written for this project.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;

/**
 * Builds the player's renderers (video, audio, text). With a DRM session manager the renderers can
 * play protected content; without one they cannot.
 */
public class DefaultRenderersFactory {

    private final DefaultDrmSessionManager drmSessionManager;

    public DefaultRenderersFactory(Context context) {
        this(context, null);
    }

    public DefaultRenderersFactory(Context context, DefaultDrmSessionManager drmSessionManager) {
        this.drmSessionManager = drmSessionManager;
    }

    DefaultDrmSessionManager getDrmSessionManager() {
        return drmSessionManager;
    }
}
