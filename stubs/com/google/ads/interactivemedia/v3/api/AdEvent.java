// Stand-in for the IMA SDK's AdEvent, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api;

/**
 * One event of an AdsManager: its type and the ad it is about (null for events about the break
 * or the content rather than one ad).
 */
public class AdEvent {

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    public enum AdEventType {
        LOADED,
        AD_BREAK_READY,
        CONTENT_PAUSE_REQUESTED,
        STARTED,
        PAUSED,
        RESUMED,
        COMPLETED,
        SKIPPED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED
    }

    private final AdEventType type;
    private final Ad ad;

    AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }

    @Override
    public String toString() {
        return "AdEvent[" + type + ", " + ad + "]";
    }
}
