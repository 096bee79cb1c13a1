// Stand-in for the IMA SDK's ImaSdkFactory, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

/**
 * Makes the display container, the request and the loader.
 */
public final class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader(context);
    }
}
