// Stand-in for the IMA SDK's Ad, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api;

/**
 * One linear ad read from a VAST document: its id, title and duration, and its place in the pod.
 */
public class Ad {

    private final String adId;
    private final String title;
    private final double duration;
    private final AdPodInfo adPodInfo;

    Ad(String adId, String title, double durationSec, AdPodInfo adPodInfo) {
        this.adId = adId;
        this.title = title;
        this.duration = durationSec;
        this.adPodInfo = adPodInfo;
    }

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    /** The duration in seconds. */
    public double getDuration() {
        return duration;
    }

    public AdPodInfo getAdPodInfo() {
        return adPodInfo;
    }

    @Override
    public String toString() {
        return "Ad[id=" + adId + ", title=" + title + ", duration=" + duration + "s]";
    }
}
