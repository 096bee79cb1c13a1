// Stand-in for the IMA SDK's ImaSdkSettings, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api;

/**
 * The loader's settings. setAutoPlayAdBreaks is kept as given; the stand-in's AdsManager always
 * waits for start() after AD_BREAK_READY.
 */
public class ImaSdkSettings {

    private boolean autoPlayAdBreaks = true;

    ImaSdkSettings() {
    }

    public void setAutoPlayAdBreaks(boolean autoPlay) {
        autoPlayAdBreaks = autoPlay;
    }
}
