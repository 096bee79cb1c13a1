// Stand-in for the IMA SDK's AdErrorEvent, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api;

/**
 * Carries an AdError to the error listeners.
 */
public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
