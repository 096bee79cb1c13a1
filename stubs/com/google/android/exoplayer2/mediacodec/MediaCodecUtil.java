// Stand-in for the ExoPlayer 2.7 API class MediaCodecUtil, written for this project.
// Only its DecoderQueryException is used.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /** The device's decoders could not be queried. */
    public static class DecoderQueryException extends Exception {

        public DecoderQueryException(Throwable cause) {
            super("Failed to query the device's decoders", cause);
        }
    }
}
