/*
 * Runs IMA ads around the content shown in the player's container view. requestAds builds a
 * request that uses this object as the content progress provider, replaces any earlier loader and
 * records its start time. onAdsManagerLoaded then either destroys a late manager or hands it to
 * the view and initialises it. Manager events arrive in onAdEvent, which updates adsState and
 * _isAdDisplayed, pauses or resumes content through the container view, and forwards the event to
 * JS and to the WBVideoPlayerlistener. setContext must be called before ad events arrive, because
 * every emit path dereferences reactContext.
 */
package com.wb.videoplayer;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * This class is used for all IMA player ads controlling
 */
final class AdsController implements AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, AdErrorEvent.AdErrorListener, ContentProgressProvider {

    /**
     * Compared with the time elapsed since requestAds, so a manager that arrives more than 3.5 s
     * after the request is discarded.
     */
    private static final long AD_CUT_OFF_TIME = 3500; //in millisecond
    final private ExoPlayerWrapper _player;
    final private ImaSdkFactory _imaSdkFactory;
    private AdsLoader _adsLoader;
    /**
     * UNKNOWN counts as finished in isAdLoaderFinished, so a controller that never requested ads
     * reports its loader as finished.
     */
    private AdsState adsState = AdsState.UNKNOWN;
    private boolean muted = false;
    private boolean hasMoreAds = false;

    // Start time of each ads loader request, keyed by the loader's string form
    private static HashMap<String, Long> adLoaderStartTimeMap = new HashMap<>();

    // Position up to which ad breaks are skipped
    // Value should be in milliseconds
    private long adSkipTime = -1;

    /**
     * Set only when a manager arrives in time, and cleared on ALL_ADS_COMPLETED or when a break is
     * ready while the view is hidden, so readers must check it for null.
     */
    private volatile AdsManager _adsManager;
    /**
     * True from CONTENT_PAUSE_REQUESTED until CONTENT_RESUME_REQUESTED; while it is set,
     * getContentProgress reports the time as not ready.
     */
    private volatile boolean _isAdDisplayed;

    private WBVideoPlayerlistener wbVideoPlayerlistener;

    private final Context context;

    private volatile String playerName;
    private volatile ReactContext reactContext;

    /**
     * The constructor keeps reactContext only as the Context for createAdsLoader; the reactContext
     * field used for emitting stays null until setContext.
     */
    AdsController(ReactContext reactContext, ExoPlayerWrapper player, @Nonnull WBVideoPlayerlistener mwbVideoPlayerlistener) {
        _player = player;
        _imaSdkFactory = ImaSdkFactory.getInstance();
        context = reactContext;
        wbVideoPlayerlistener = mwbVideoPlayerlistener;
    }

    /**
     * The name is sent with every AdsManagerDidReceiveEvent, so JS can tell which player an ad
     * event came from.
     */
    void setContext(ReactContext reactContext, String name) {
        this.reactContext = reactContext;
        this.playerName = name;
    }

    /**
     * Sends a global device event rather than a view event, so it reaches JS listeners without a
     * view id.
     */
    private void triggerEvent(String name, WritableMap map) {
        this.reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(name, map);
    }

    private void playVideo() {
        _player.getContainerView().playContent();
    }

    private void pauseVideo() {
        _player.getContainerView().pauseContent();
    }

    /**
     * Allow mute the video if needed
     * @param muted boolean
     */
    public void setMuted(boolean muted) {
        this.muted = muted;

    }

    public boolean hasMoreAds() {
        return this.hasMoreAds;
    }

    boolean isAdDisplayed() {
        return _isAdDisplayed;
    }

    /**
     * Detaching calls contentComplete, which tells IMA the content has ended so that any post-roll
     * break can follow.
     */
    void playPostRollAds() {
        detachAdsLoader();
    }

    /**
     * The start-time entry is also dropped, so the static map does not keep an entry for a loader
     * that has been replaced.
     */
    void detachAdsLoader() {
        if (_adsLoader != null) {
            _adsLoader.contentComplete();
            _adsLoader.removeAdErrorListener(this);
            _adsLoader.removeAdsLoadedListener(this);
            adLoaderStartTimeMap.remove(_adsLoader.toString());
        }
    }

    /**
     * The order matters: the old loader is detached before the new one is created, and the start
     * time is recorded only after requestAds.
     */
    void requestAds(String adTag) {
        adsState = AdsState.STATE_REQUESTED;

        //Create AdsLoader to request ima ads
        AdDisplayContainer adDisplayContainer = _imaSdkFactory.createAdDisplayContainer();

        adDisplayContainer.setAdContainer(_player.getContainerView());

        //Request
        AdsRequest request = _imaSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTag);
        request.setAdDisplayContainer(adDisplayContainer);
        // IMA polls getContentProgress through this to time mid-roll breaks against the content
        // position.
        request.setContentProgressProvider(this);

        detachAdsLoader();
        _adsLoader = _imaSdkFactory.createAdsLoader(context);

        _adsLoader.addAdErrorListener(this);
        _adsLoader.addAdsLoadedListener(this);

        //disable auto play
        _adsLoader.getSettings().setAutoPlayAdBreaks(false);

        // Because auto play is off, no break plays until AD_BREAK_READY reaches onAdEvent and
        // starts it.
        _adsLoader.requestAds(request);

        // Remember when the loader started, to detect slow ad loading
        adLoaderStartTimeMap.put(_adsLoader.toString(), System.currentTimeMillis());

        // Reset position as requesting ads again
        adSkipTime = -1;
    }

    /**
     * The position is in milliseconds; breaks whose offset is at or before it are skipped in
     * AD_BREAK_READY, and -1 turns skipping off.
     */
    public void setAdSkipTime(long position) {
        this.adSkipTime = position;
    }

    /**
     * Checks whether the ads loader took more than AD_CUT_OFF_TIME milliseconds;
     * if so the ads are treated as over wait time.
     */

    boolean isOverWaitTime() {
        // The entry is removed on the first check. For example, a start at 1000 ms checked at 5000
        // ms gives an elapsed time of 4000 > 3500, so the request is over wait time; a second call
        // for the same loader returns false.
        String adsLoaderKey = this._adsLoader.toString();
        if (adLoaderStartTimeMap.containsKey(adsLoaderKey)) {
            long startTime = adLoaderStartTimeMap.get(adsLoaderKey);
            long elapsedTime = System.currentTimeMillis() - startTime;
            adLoaderStartTimeMap.remove(adsLoaderKey);
            if (elapsedTime > AD_CUT_OFF_TIME) {
                adsState = AdsState.STATE_OVER_WAIT_TIME;
                // With a null event, the data comes from the current manager's ad, if there is
                // one.
                WBVideoPlayerlistener.EventData eventData = getAdEventData(null);
                wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.AD_OVER_WAIT_TIME, eventData);
                return true;
            }
        }
        return false;
    }

    /**
     * On Ads Loaded event, check if not over wait time then create and init the Ads Manager
     *
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        // A late manager is destroyed, never stored or initialised; the view is only told that the
        // request has finished.
        if (isOverWaitTime()) {
            Log.i("Ads", "Ads Manager over wait time");
            event.getAdsManager().destroy();
            adsRequestFinished();
        } else {
            Log.i("Ads", "Ads Manager Start ad");
            WBVideoPlayerView containerView = _player.getContainerView();
            _adsManager = event.getAdsManager();

            // The view gets the manager before init, which starts the LOADED event handled in
            // onAdEvent.
            containerView.setAdsManager(_adsManager, this);
            _adsManager.init();
        }
    }

    @Override
    public VideoProgressUpdate getContentProgress() {
        // While an ad plays, content time is hidden so that IMA does not count ad playback as
        // content progress.
        if (_isAdDisplayed || _player == null) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        long duration = _player.getDuration();

        // A zero or negative duration, such as one not yet known, is also reported as not ready.
        if (duration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        return new VideoProgressUpdate(_player.getCurrentTime(), duration);
    }

    /**
     * AdErrorListener
     */
    @Override
    public void onAdError(AdErrorEvent event) {
        Log.e("Ads", "Ads Manager error: " + event.getError().getMessage());

        // The error marks the loader as finished, and content resumes so that a failed ad does not
        // leave playback paused.
        adsState = AdsState.STATE_ERROR;
        adLoaderStartTimeMap.remove(_adsLoader.toString());
        adsRequestFinished();

        playVideo();
    }

    /**
     * Each cue point is sent as a string in a view event addressed to the container view's id.
     */
    public void triggerCuePointLoaded(List<Float> cuePoints) {
        WritableArray array = Arguments.createArray();

        for (Float cuePoint : cuePoints) {
            array.pushString(cuePoint.toString());
        }
        WritableMap event = Arguments.createMap();
        event.putArray("cuePoints", array);


        reactContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(_player.getContainerView().getId(),
                        PlayerListener.Events.EVENT_ADS_CUE_POINTS_LOADED.name,
                        event);

    }

    /**
     * AdEventListener
     */
    @Override
    public void onAdEvent(AdEvent event) {
        WBVideoPlayerView containerView = _player.getContainerView();

        // Notify JS that the ads manager got the event
        WritableMap writableMap = Arguments.createMap();
        // Every event type is forwarded to JS before the switch, including types the switch
        // ignores.
        writableMap.putString("name", playerName);
        writableMap.putString("event",event.getType().toString());
        triggerEvent("AdsManagerDidReceiveEvent",writableMap);

        // Null when the event carries no ad, so listeners can receive null data.
        WBVideoPlayerlistener.EventData eventData = getAdEventData(event);

        switch (event.getType()) {
            case LOADED:

                Log.i("Ads", "Ads Manager: " + _adsManager.toString() + " loading");
                //getCuePoints
                List<Float> cuePoints = _adsManager.getAdCuePoints();
                // A null or empty cue-point list sends nothing to JS.
                if(cuePoints != null && cuePoints.size() > 0){
                    triggerCuePointLoaded(cuePoints);
                }

                // hasMoreAds stays true from LOADED until ALL_ADS_COMPLETED.
                this.hasMoreAds = true;
                adsState = AdsState.STATE_LOADED;
                wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.AD_LOADED, eventData);
                break;

            case AD_BREAK_READY: {
                //пришло время стартовать
                if (containerView.getVisibility() == View.VISIBLE) {
                    // Skip the ad break if adSkipTime > -1 and its offset is not past adSkipTime
                    if (adSkipTime > -1) {
                        // Compared in seconds with the fraction kept: 12500 ms skips a break at
                        // offset 12.4 s and starts one at 12.6 s.
                        float offSet = event.getAd().getAdPodInfo().getTimeOffset();
                        // adSkipTime is divided by 1000f, so the comparison with the offset is
                        // made in seconds.
                        if (offSet <= (adSkipTime / 1000f)) {
                            _adsManager.skip();
                        } else {
                            _adsManager.start();
                        }
                    } else {
                        _adsManager.start();
                    }
                } else {
                    // A break that is ready while the view is hidden ends the whole manager, so
                    // later breaks need a new requestAds.
                    _adsManager.destroy();
                    _adsManager = null;
                }

                break;
            }

            case CONTENT_PAUSE_REQUESTED:
                //пауза от рекламы
                adsState = AdsState.STATE_PAUSED;
                // Set together with the pause, so getContentProgress stops reporting content time
                // before the ad plays.
                _isAdDisplayed = true;
                pauseVideo();

                break;

            case STARTED:
                adsState = AdsState.STATE_PLAYING;
                // Content is paused again here even if CONTENT_PAUSE_REQUESTED already paused it.
                pauseVideo();
                reactContext
                        .getJSModule(RCTEventEmitter.class)
                        .receiveEvent(_player.getContainerView().getId(), PlayerListener.Events.EVENT_ON_AD_STARTED.name, null);
                wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.AD_STARTED, eventData);

                break;

            case CONTENT_RESUME_REQUESTED:
                //продолжить проигрывание видео
                adsState = AdsState.STATE_PLAYING;
                // Cleared before playVideo, so content progress is reported again as soon as
                // content resumes.
                _isAdDisplayed = false;
                playVideo();
                break;

            case SKIPPED:
                adsState = AdsState.STATE_COMPLETED;
                wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.AD_SKIPPED, eventData);
                break;

            case ALL_ADS_COMPLETED:
                adsState = AdsState.STATE_COMPLETED;
                this.hasMoreAds = false;
                // The manager may already be null after a hidden-view AD_BREAK_READY destroyed it.
                if (_adsManager != null) {
                    _adsManager.destroy();
                    _adsManager = null;
                }

                wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.AD_COMPLETED, eventData);
                // Content resumes after the last ad even if no CONTENT_RESUME_REQUESTED arrived.
                playVideo();
                break;

        }//switch
    }

    private void adsRequestFinished() {
        WBVideoPlayerView containerView = _player.getContainerView();
        // The view may be null, so notifying it is skipped then.
        if (containerView != null) {
            containerView.adsRequestFinished();
        }
    }

    /**
     * When there is no ad, the result is null; the ad time is 0 when the manager has no progress
     * to report.
     */
    private WBVideoPlayerlistener.EventData getAdEventData(AdEvent event) {
        WBVideoPlayerlistener.EventData eventData = null;
        Ad ad = null;

        if (event != null) {
            ad = event.getAd();
        } else {
            if (_adsManager != null && _adsManager.getCurrentAd() != null) {
                ad = _adsManager.getCurrentAd();
            }
        }

        if (ad != null) {
            float currentTime = 0;
            if (_adsManager != null && _adsManager.getAdProgress() != null) {
                currentTime = _adsManager.getAdProgress().getCurrentTime();
            }

            eventData = new WBVideoPlayerlistener.EventData();
            eventData.adInfo = new WBVideoPlayerlistener.AdInfo(ad.getTitle(), ad.getAdId(), currentTime, ad.getDuration());
        }

        return eventData;
    }

    public boolean isAdLoaderFinished() {
        // Only ERROR, OVER_WAIT_TIME, COMPLETED and UNKNOWN count as finished; REQUESTED, LOADED,
        // PLAYING and PAUSED return false.
        switch (this.adsState) {
            case STATE_ERROR:
            case STATE_OVER_WAIT_TIME:
            case STATE_COMPLETED:
            case UNKNOWN:
                return true;

            default:
                return false;
        }
    }

    //
    // GET
    //
    public AdsManager getAdsManager() {
        return _adsManager;
    }

    public enum AdsState {
        STATE_REQUESTED,
        STATE_LOADED,
        STATE_PLAYING,
        STATE_PAUSED,
        STATE_COMPLETED,
        /**
         * Set only by isOverWaitTime, when a manager arrives after AD_CUT_OFF_TIME.
         */
        STATE_OVER_WAIT_TIME,
        STATE_ERROR,
        UNKNOWN
    }
}
