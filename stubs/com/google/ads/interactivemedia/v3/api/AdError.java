// Stand-in for the IMA SDK's AdError, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api;

/**
 * Why an ad request failed.
 */
public class AdError {

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError[" + message + "]";
    }
}
