// Stand-in for the ExoPlayer 2.7 API class C (constants), written for this project.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {

    /** Widevine's DRM system id, edef8ba9-79d6-4ace-a3c8-27dcd51d21ed. */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /** A length that is not known. */
    public static final int LENGTH_UNSET = -1;

    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int TRACK_TYPE_UNKNOWN = -1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    public static final int SELECTION_FLAG_AUTOSELECT = 4;

    private C() {
    }
}
