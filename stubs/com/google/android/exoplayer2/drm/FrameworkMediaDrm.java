// Stand-in for the ExoPlayer 2.7 API class FrameworkMediaDrm, written for this project.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;

import java.util.UUID;

/** The device's DRM for one scheme. The stand-in device has Widevine only. */
public final class FrameworkMediaDrm implements ExoMediaDrm {

    private FrameworkMediaDrm() {
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        if (!C.WIDEVINE_UUID.equals(uuid)) {
            throw new UnsupportedDrmException("Unsupported DRM scheme: " + uuid);
        }
        return new FrameworkMediaDrm();
    }
}
