// Stand-in for the ExoPlayer 2.7 API class MimeTypes, written for this project.
package com.google.android.exoplayer2.util;

public final class MimeTypes {

    public static final String VIDEO_H264 = "video/avc";
    public static final String VIDEO_H265 = "video/hevc";
    public static final String AUDIO_AAC = "audio/mp4a-latm";
    public static final String TEXT_VTT = "text/vtt";
    /** What the stand-in gives a codec it does not know. */
    public static final String VIDEO_UNKNOWN = "video/x-unknown";

    private MimeTypes() {
    }

    /**
     * The sample mime type of one RFC 6381 codec string (as in HLS CODECS or DASH codecs):
     * avc1/avc3 give H.264, hvc1/hev1 give H.265, mp4a gives AAC, and anything else
     * VIDEO_UNKNOWN.
     */
    public static String getMediaMimeType(String codec) {
        String name = codec.trim();
        int dot = name.indexOf('.');
        if (dot >= 0) {
            name = name.substring(0, dot);
        }
        if (name.equals("avc1") || name.equals("avc3")) {
            return VIDEO_H264;
        }
        if (name.equals("hvc1") || name.equals("hev1")) {
            return VIDEO_H265;
        }
        if (name.equals("mp4a")) {
            return AUDIO_AAC;
        }
        return VIDEO_UNKNOWN;
    }
}
