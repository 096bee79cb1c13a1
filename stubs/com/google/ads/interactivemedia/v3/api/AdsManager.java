// Stand-in for the IMA SDK's AdsManager, written for this project from its callers.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one pre-roll ad (cue point 0). Events go to the listeners synchronously, inside the call
 * that causes them: init fires LOADED then AD_BREAK_READY; start fires CONTENT_PAUSE_REQUESTED and
 * STARTED; pause and resume fire PAUSED and RESUMED; skip fires SKIPPED, CONTENT_RESUME_REQUESTED
 * and ALL_ADS_COMPLETED. The end of the ad is timed on the main looper (SystemClock uptime): once
 * the ad has played for its duration, COMPLETED, CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED
 * fire from there. After destroy no event fires, even within a call already under way.
 */
public class AdsManager {

    private enum State { NEW, READY, PLAYING, PAUSED, DONE }

    private final Ad ad;
    private final long durationMs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    // Kept as given: nothing in the stand-in plays media, so the manager itself reports no errors.
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    private State state = State.NEW;
    private boolean destroyed;
    // True from start until COMPLETED or SKIPPED has been told (and false again after destroy).
    private boolean adOnScreen;
    // Ad time played before the current run, and the uptime at which the current run began.
    private long playedMs;
    private long runStartedAt;

    private final Runnable completeAd = new Runnable() {
        @Override
        public void run() {
            if (destroyed || state != State.PLAYING) {
                return;
            }
            playedMs = durationMs;
            state = State.DONE;
            // The ad is still current during COMPLETED, with its progress at the end.
            fire(AdEvent.AdEventType.COMPLETED, ad);
            adOnScreen = false;
            finish();
        }
    };

    AdsManager(Ad ad) {
        this.ad = ad;
        this.durationMs = Math.round(ad.getDuration() * 1000);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        if (!errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.remove(listener);
    }

    /** Only once, before anything else. */
    public void init() {
        if (destroyed || state != State.NEW) {
            return;
        }
        state = State.READY;
        fire(AdEvent.AdEventType.LOADED, ad);
        fire(AdEvent.AdEventType.AD_BREAK_READY, ad);
    }

    /** Starts the ad break once it is ready. */
    public void start() {
        if (destroyed || state != State.READY) {
            return;
        }
        state = State.PLAYING;
        adOnScreen = true;
        playedMs = 0;
        runStartedAt = SystemClock.uptimeMillis();
        mainHandler.postDelayed(completeAd, durationMs);
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED, null);
        fire(AdEvent.AdEventType.STARTED, ad);
    }

    /** Holds a playing ad: the time left waits for resume. Otherwise does nothing. */
    public void pause() {
        if (destroyed || state != State.PLAYING) {
            return;
        }
        mainHandler.removeCallbacks(completeAd);
        playedMs = Math.min(durationMs, playedMs + SystemClock.uptimeMillis() - runStartedAt);
        state = State.PAUSED;
        fire(AdEvent.AdEventType.PAUSED, ad);
    }

    /** Continues a paused ad for the time it had left. Otherwise does nothing. */
    public void resume() {
        if (destroyed || state != State.PAUSED) {
            return;
        }
        state = State.PLAYING;
        runStartedAt = SystemClock.uptimeMillis();
        mainHandler.postDelayed(completeAd, durationMs - playedMs);
        fire(AdEvent.AdEventType.RESUMED, ad);
    }

    /** Skips the break, whether it is ready, playing or paused. */
    public void skip() {
        if (destroyed || (state != State.READY && state != State.PLAYING && state != State.PAUSED)) {
            return;
        }
        mainHandler.removeCallbacks(completeAd);
        if (state == State.PLAYING) {
            playedMs = Math.min(durationMs, playedMs + SystemClock.uptimeMillis() - runStartedAt);
        }
        state = State.DONE;
        // A started ad is still current during SKIPPED, held at the point it was skipped.
        fire(AdEvent.AdEventType.SKIPPED, ad);
        adOnScreen = false;
        finish();
    }

    /** Stops everything: no more events, no current ad. */
    public void destroy() {
        destroyed = true;
        adOnScreen = false;
        mainHandler.removeCallbacks(completeAd);
        state = State.DONE;
    }

    /** The ad while it is playing or paused, else null. */
    public Ad getCurrentAd() {
        return adOnScreen ? ad : null;
    }

    /** The ad's position and duration while it is playing or paused, else VIDEO_TIME_NOT_READY. */
    public VideoProgressUpdate getAdProgress() {
        if (!adOnScreen) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        long position = playedMs;
        if (state == State.PLAYING) {
            position = Math.min(durationMs, playedMs + SystemClock.uptimeMillis() - runStartedAt);
        }
        return new VideoProgressUpdate(position, durationMs);
    }

    /** Cue points in seconds: the one pre-roll's pod offset. */
    public List<Float> getAdCuePoints() {
        return Collections.singletonList(ad.getAdPodInfo().getTimeOffset());
    }

    private void finish() {
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, null);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED, null);
    }

    private void fire(AdEvent.AdEventType type, Ad eventAd) {
        AdEvent event = new AdEvent(type, eventAd);
        for (AdEvent.AdEventListener listener : eventListeners) {
            if (destroyed) {
                return;
            }
            if (eventListeners.contains(listener)) {
                listener.onAdEvent(event);
            }
        }
    }
}
