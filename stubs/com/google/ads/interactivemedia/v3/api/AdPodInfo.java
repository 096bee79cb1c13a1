// Stand-in for the IMA SDK's AdPodInfo, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api;

/**
 * Where an ad's break sits in the content.
 */
public class AdPodInfo {

    private final float timeOffset;

    AdPodInfo(float timeOffsetSec) {
        timeOffset = timeOffsetSec;
    }

    /** The break's offset in the content, in seconds (0 for a pre-roll). */
    public float getTimeOffset() {
        return timeOffset;
    }
}
