// Stand-in for the IMA SDK's AdsRequest, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

/**
 * What AdsLoader.requestAds reads: the ad tag URL. The display container and the content
 * progress provider are kept as given.
 */
public class AdsRequest {

    private String adTagUrl;
    private AdDisplayContainer adDisplayContainer;
    private ContentProgressProvider contentProgressProvider;

    AdsRequest() {
    }

    public void setAdTagUrl(String url) {
        adTagUrl = url;
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
        adDisplayContainer = container;
    }

    public void setContentProgressProvider(ContentProgressProvider provider) {
        contentProgressProvider = provider;
    }
}
