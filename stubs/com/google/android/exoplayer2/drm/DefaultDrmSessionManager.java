// Stand-in for the ExoPlayer 2.7 API class DefaultDrmSessionManager, written for this project.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

/**
 * Obtains keys for protected content through its MediaDrmCallback. The player calls requestKey
 * before it reports READY for content that carries DRM init data.
 */
public class DefaultDrmSessionManager {

    /** Told about DRM events; the project passes none. */
    public interface EventListener {
    }

    private final UUID uuid;
    private final MediaDrmCallback callback;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm mediaDrm, MediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters,
                                    Handler eventHandler, EventListener eventListener) {
        this.uuid = uuid;
        this.callback = callback;
    }

    /**
     * Stand-in hook used by SimpleExoPlayer: sends a key request with the given init data and
     * licence URL through the callback and returns the licence. Whatever the callback throws is
     * passed on.
     */
    public byte[] requestKey(byte[] initData, String licenseUrl) throws Exception {
        return callback.executeKeyRequest(uuid, new ExoMediaDrm.KeyRequest(initData, licenseUrl));
    }
}
