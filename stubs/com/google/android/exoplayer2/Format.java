// Stand-in for the ExoPlayer 2.7 API class Format, written for this project.
package com.google.android.exoplayer2;

/**
 * Describes one track: its id, sample mime type, bitrate, video size and frame rate, and language.
 * Values that are not known are NO_VALUE (or null).
 */
public final class Format {

    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    public final String language;

    private Format(String id, String sampleMimeType, int bitrate, int width, int height,
                   float frameRate, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.language = language;
    }

    /**
     * A video format. The stand-in keeps only the values listed here.
     */
    public static Format createVideoSampleFormat(String id, String sampleMimeType, int bitrate,
                                                 int width, int height, float frameRate) {
        return new Format(id, sampleMimeType, bitrate, width, height, frameRate, null);
    }

    /**
     * A text format. codecs, selectionFlags, drmInitData and subsampleOffsetUs are accepted as in
     * ExoPlayer but not kept by the stand-in.
     */
    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs,
                                                int bitrate, int selectionFlags, String language,
                                                Object drmInitData, long subsampleOffsetUs) {
        return new Format(id, sampleMimeType, bitrate, NO_VALUE, NO_VALUE, NO_VALUE, language);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + bitrate + ", [" + width + ", "
                + height + ", " + frameRate + "], " + language + ")";
    }
}
