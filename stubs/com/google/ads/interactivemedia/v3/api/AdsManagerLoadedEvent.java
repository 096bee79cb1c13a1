// Stand-in for the IMA SDK's AdsManagerLoadedEvent, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api;

/**
 * Hands a loaded AdsManager to the loader's listeners.
 */
public class AdsManagerLoadedEvent {

    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
