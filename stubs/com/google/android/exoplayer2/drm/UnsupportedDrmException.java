// Stand-in for the ExoPlayer 2.7 API class UnsupportedDrmException, written for this project.
package com.google.android.exoplayer2.drm;

/** The device cannot provide the requested DRM scheme. */
public final class UnsupportedDrmException extends Exception {

    public UnsupportedDrmException(String message) {
        super(message);
    }
}
