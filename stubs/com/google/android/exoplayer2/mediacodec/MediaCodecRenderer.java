// Stand-in for the ExoPlayer 2.7 API class MediaCodecRenderer, written for this project.
// Only its DecoderInitializationException is used.
package com.google.android.exoplayer2.mediacodec;

import com.google.android.exoplayer2.Format;

public abstract class MediaCodecRenderer {

    /** No decoder could be set up for a format. */
    public static class DecoderInitializationException extends Exception {

        /** The mime type that needed a decoder. */
        public final String mimeType;
        /** Whether a secure decoder was needed. */
        public final boolean secureDecoderRequired;
        /** The decoder that failed, or null when none was found. */
        public final String decoderName;

        public DecoderInitializationException(Format format, Throwable cause, boolean secureDecoderRequired,
                                              String decoderName) {
            super("Decoder init failed: " + (decoderName == null ? "no decoder" : decoderName)
                    + " for " + format.sampleMimeType, cause);
            this.mimeType = format.sampleMimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
