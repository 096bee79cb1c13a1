/*
 * Keeps one shared ExoPlayerWrapper, with its AdsController and PlayerListener, in static fields;
 * init creates them lazily and registers the listener for the wrapper's events. The other methods
 * forward to these objects. setContext, requestAds and detachOutdatedAdsLoader dereference them
 * without null checks, so init must run first.
 */
package com.wb.videoplayer;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;

class PlayerSingleton {
    private static volatile ExoPlayerWrapper playerWrapper;
    private static volatile AdsController _adsController;
    private static volatile PlayerListener _listener;

    /**
     * Only the first call builds the objects; later calls ignore their context and playerlistener,
     * so the first caller's listener stays wired.
     */
    static void init(ReactContext context, WBVideoPlayerlistener playerlistener) {
        if (playerWrapper == null) {
            playerWrapper = new ExoPlayerWrapper(context);
            _adsController = new AdsController(context, playerWrapper, playerlistener);
            _listener = new PlayerListener(playerWrapper, _adsController, playerlistener);
            playerWrapper.addEventListener(_listener);
        }
    }

    static ExoPlayerWrapper get() {
        return playerWrapper;
    }

    static void setContext(ReactContext context, String containerViewName) {
        _listener.setContext(context, containerViewName);
        _adsController.setContext(context, containerViewName);
    }

    static void requestAds(String adTag) {
        _adsController.requestAds(adTag);
    }

    static void detachTracker() {
        if (_listener != null) {
            _listener.stopPlayback();
        }
    }

    static void detachOutdatedAdsLoader() {
        _adsController.detachAdsLoader();
    }

    static AdsController getAdsController() {
        return _adsController;
    }

    static void attachTracker(Context context) {
    }
}
