// Stand-in for the IMA SDK's AdDisplayContainer, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

/**
 * Keeps the view the ad would be drawn in. The stand-in draws nothing.
 */
public class AdDisplayContainer {

    private ViewGroup adContainer;

    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup container) {
        adContainer = container;
    }

    ViewGroup getAdContainer() {
        return adContainer;
    }
}
