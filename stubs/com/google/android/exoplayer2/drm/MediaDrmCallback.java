// Stand-in for the ExoPlayer 2.7 API interface MediaDrmCallback, written for this project.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

/** Sends DRM requests to their servers and returns the answers. */
public interface MediaDrmCallback {

    byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;
}
