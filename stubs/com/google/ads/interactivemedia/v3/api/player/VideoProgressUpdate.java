// Stand-in for the IMA SDK's VideoProgressUpdate, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api.player;

/**
 * A position and a duration. Built from milliseconds; read back in seconds.
 */
public final class VideoProgressUpdate {

    /** Position and duration not known yet: both read as -1 seconds. */
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1f, -1f);

    private final float currentTime;
    private final float duration;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this(currentTimeMs / 1000f, durationMs / 1000f);
    }

    private VideoProgressUpdate(float currentTimeSec, float durationSec) {
        currentTime = currentTimeSec;
        duration = durationSec;
    }

    /** The position in seconds. */
    public float getCurrentTime() {
        return currentTime;
    }

    /** The duration in seconds. */
    public float getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "VideoProgressUpdate[" + currentTime + "s of " + duration + "s]";
    }
}
