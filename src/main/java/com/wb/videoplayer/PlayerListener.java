/*
 * Translates ExoPlayer playback callbacks and adaptive-source load errors into two outputs: React
 * Native events sent through RCTEventEmitter to the container view's id, and WBVideoPlayerlistener
 * callbacks for native observers. onPlayerStateChanged is the hub. It maps each playback state to
 * a VideoPlayerState in the videoPlayerState field, which is not declared in this class. On READY
 * it also emits duration, size and caption info and starts a once-a-second progress loop on a
 * main-thread Handler. isVideoPrepared separates the first READY of an item, reported as
 * ready-to-play, from later ones, reported as playing or paused; onReplaceMediaPlayerItem resets
 * it. Events need reactContext, so setContext must run before the first event is emitted.
 */
package com.wb.videoplayer;

import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class PlayerListener extends AbstractPlayerListener implements AdaptiveMediaSourceEventListener {

    /**
     * Each constant carries the JS event name, and toString returns that name, so callers pass
     * Events.X.toString() straight to receiveEvent as the event name.
     */
    public enum Events {
        EVENT_LOAD_START("onVideoLoadStart"),
        EVENT_STATE_CHANGED("onPlayerStateChanged"),
        EVENT_ERROR("onVideoError"),
        EVENT_PROGRESS("onVideoProgress"),
        EVENT_SEEK("onVideoSeek"),
        EVENT_END("onVideoEnd"),
        EVENT_STALLED("onPlaybackStalled"),
        EVENT_RESUME("onPlaybackResume"),
        EVENT_DURATION_LOADED("onVideoDurationLoaded"),
        EVENT_CAPTION_TRACKS_UPDATE("onAvailableTextTracksUpdated"),
        EVENT_BUFFER("onVideoBufferedTimeChanged"),
        EVENT_VIDEO_SIZE_LOADED("onVideoSizeLoaded"),
        EVENT_ADS_CUE_POINTS_LOADED("onAdsCuePointsLoaded"),
        EVENT_ON_AD_STARTED("onAdStarted"),;

        public final String name;

        Events(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final ExoPlayerWrapper playerWrapper;
    private final AdsController adsController;
    /**
     * Runs the progress ticks; removeCallbacksAndMessages(null) on it drops every pending tick at
     * once.
     */
    private final Handler timeHandler;
    private final WBVideoPlayerlistener wbVideoPlayerlistener;

    /**
     * Volatile so that a context set on one thread is visible to the thread that emits events;
     * triggerEvent dereferences it, so it must be set before any event is sent.
     */
    private volatile ReactContext reactContext;
    private volatile String playerName;
    /**
     * Incremented on every state change and every error. The value is used in logs and sent to JS
     * as "order" in the error map.
     */
    private final AtomicInteger eventOrder = new AtomicInteger();
    /**
     * Called only on the first READY after construction or after onReplaceMediaPlayerItem.
     */
    private ExoPlayerWrapper.WBVideoOnReadyListener onReadyListener;

    /**
     * False until the first READY of the current item; onReplaceMediaPlayerItem sets it back to
     * false.
     */
    private boolean isVideoPrepared = false;

    private long resumeTime = -1;

    PlayerListener(
            ExoPlayerWrapper playerWrapper,
            AdsController adsController, WBVideoPlayerlistener wbVideoPlayerlistener) {
        this.playerWrapper = playerWrapper;
        this.adsController = adsController;
        // Bound to the main looper, so progress ticks run on the main thread whichever thread
        // built the listener.
        timeHandler = new Handler(Looper.getMainLooper());
        this.wbVideoPlayerlistener = wbVideoPlayerlistener;
    }

    void setContext(ReactContext context, String playerName) {
        reactContext = context;
        this.playerName = playerName;
    }

    public void setOnReadyListener(ExoPlayerWrapper.WBVideoOnReadyListener onReadyListener) {
        this.onReadyListener = onReadyListener;
    }

    /**
     * Reports the playback position in whole seconds, truncated: 5999 ms is sent as 5.
     */
    private void triggerTimeChanged() {
        int currentTime = getTimeInSec(playerWrapper.getCurrentTime());

        WritableMap event = Arguments.createMap();
        event.putInt("currentTime", currentTime);

        triggerEvent(Events.EVENT_PROGRESS.toString(), event);
    }

    /**
     * Sends the buffered position in whole seconds as "bufferedTime"; it is called only when the
     * state becomes BUFFERING.
     */
    private void triggerBuffering() {
        int bufferedTime = getTimeInSec(playerWrapper.getBufferedPosition());

        WritableMap event = Arguments.createMap();
        event.putInt("bufferedTime", bufferedTime);

        triggerEvent(Events.EVENT_BUFFER.toString(), event);
    }

    /**
     * Sends two events in order, duration first and then size; a null size is sent as width 0 and
     * height 0, so both keys are always present.
     */
    void triggerVideoInfo() {
        WritableMap durationEventMap = Arguments.createMap();
        durationEventMap.putInt("duration", getTimeInSec(playerWrapper.getDuration()));
        triggerEvent(Events.EVENT_DURATION_LOADED.toString(), durationEventMap);
        WritableMap sizeEventMap = Arguments.createMap();
        Size videoSize = playerWrapper.getVideoSize();
        if (videoSize != null) {
            sizeEventMap.putInt("width", videoSize.getWidth());
            sizeEventMap.putInt("height", videoSize.getHeight());
        } else {
            sizeEventMap.putInt("width", 0);
            sizeEventMap.putInt("height", 0);
        }
        triggerEvent(Events.EVENT_VIDEO_SIZE_LOADED.toString(), sizeEventMap);
    }

    /**
     * Builds one map of id and language per track; an empty list sends no event at all.
     */
    void triggerCaptionInfo() {
        List<ExoPlayerWrapper.ClosedCaptionTrack> captionList = playerWrapper.getClosedCaptions();
        if (captionList.size() > 0) {
            WritableArray textTracks = Arguments.createArray();
            for (ExoPlayerWrapper.ClosedCaptionTrack captionTrack : captionList) {
                WritableMap captionMap = Arguments.createMap();
                captionMap.putString("id", captionTrack.id);
                captionMap.putString("language", captionTrack.language);
                textTracks.pushMap(captionMap);
            }

            WritableMap event = Arguments.createMap();
            event.putArray("textTracks", textTracks);

            triggerEvent(Events.EVENT_CAPTION_TRACKS_UPDATE.toString(), event);
        }
    }

    /**
     * TimeUnit truncates toward zero before the int cast: 90500 ms gives 90 and -1500 ms gives -1.
     */
    private int getTimeInSec(long millis) {
        return (int) TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    /**
     * Addresses the event to the container view's id, so React delivers it to that view's JS
     * props.
     */
    private void triggerEvent(String eventName, WritableMap event) {
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                playerWrapper.getContainerView().getId(),
                eventName,
                event);
    }

    /**
     * Notifies only the native listener with LOAD_START; no JS event is sent.
     */
    public void onVideoContentLoad() {
        if (wbVideoPlayerlistener != null) {
            wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.LOAD_START, null);
        }
    }

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    /**
     * Forwards only the IOException's message as an ERROR event; the other load parameters are not
     * used.
     */
    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
        if (wbVideoPlayerlistener != null) {
            WBVideoPlayerlistener.EventData eventData = new WBVideoPlayerlistener.EventData();
            eventData.errorMsg = error.getMessage();
            wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.ERROR, eventData);
        }
    }

    @Override
    public void onReplaceMediaPlayerItem() {
        // Calls the superclass first, then reattaches the player view. Clearing the flag makes the
        // next READY count as the first READY for the new item.
        super.onReplaceMediaPlayerItem();
        playerWrapper.getContainerView().attachPlayerView();
        isVideoPrepared = false;
    }

    /**
     * Tells JS the item is ReadyToPlay without changing videoPlayerState or isVideoPrepared.
     */
    @Override
    public void onContinuePlayingSameContent() {
        WritableMap event = Arguments.createMap();
        event.putInt("state", VideoPlayerState.ReadyToPlay.stateCode);
        triggerEvent(Events.EVENT_STATE_CHANGED.toString(), event);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        log("onTimelineUpdated");
        if (wbVideoPlayerlistener != null) {
            // Every timeline change, whatever its reason, reaches the native listener as SEEK.
            wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.SEEK, null);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Each call takes the next order number, which is shared with onPlayerError, so logs show
        // how states and errors interleave.
        final int order = eventOrder.incrementAndGet();
        WBVideoPlayerView wbVideoPlayerView = playerWrapper.getContainerView();
        // Refreshes this listener's and the ads controller's context from the container view
        // before any event is emitted; the cast requires that view's context to be a ReactContext.
        PlayerSingleton.setContext((ReactContext) wbVideoPlayerView.getContext(), wbVideoPlayerView.getName());
        WritableMap event = Arguments.createMap();
        log("onStateChanged", "state: " + playbackState + " order: " + order);
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                videoPlayerState = VideoPlayerState.Loading;
                triggerBuffering();
                if (wbVideoPlayerlistener != null) {
                    wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.BUFFER, null);
                }
                break;
            case Player.STATE_ENDED:
                videoPlayerState = VideoPlayerState.Completed;
                adsController.playPostRollAds();
                if (wbVideoPlayerlistener != null) {
                    wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.COMPLETE, null);
                }
                break;
            // IDLE sends no native callback; JS still receives the Unknown state code below.
            case Player.STATE_IDLE:
                videoPlayerState = VideoPlayerState.Unknown;
                break;
            case Player.STATE_READY:
                // These info events are sent on every READY, not only the first, so duration, size
                // and captions are emitted again after each pause or resume.
                triggerVideoInfo();
                triggerCaptionInfo();
                // Example: the first READY of an item gives ReadyToPlay, onVideoReady and
                // READY_TO_PLAY with the duration. A later READY with isPlaying true gives
                // START_PLAYING and Playing; otherwise it gives Paused and PAUSE.
                if (!isVideoPrepared) {
                    isVideoPrepared = true;
                    videoPlayerState = VideoPlayerState.ReadyToPlay;
                    if (onReadyListener != null) {
                        onReadyListener.onVideoReady();
                    }
                    if (wbVideoPlayerlistener != null) {
                        WBVideoPlayerlistener.EventData eventData = new WBVideoPlayerlistener.EventData();
                        eventData.videoInfo = new WBVideoPlayerlistener.VideoInfo(playerWrapper.getDuration());
                        wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.READY_TO_PLAY, eventData);
                    }
                } else {
                    if (playerWrapper.isPlaying()) {
                        if (wbVideoPlayerlistener != null) {
                            wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.START_PLAYING, null);
                        }
                        videoPlayerState = VideoPlayerState.Playing;
                    } else {
                        videoPlayerState = VideoPlayerState.Paused;
                        if (wbVideoPlayerlistener != null) {
                            wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.PAUSE, null);
                        }
                    }
                }
                // Only READY starts progress tracking. In other states a pending tick still fires
                // once, re-reads the state, and the loop ends there.
                processTimeTracking(playbackState);
                break;
        }
        // The state event is sent for every playback state and carries whatever value the switch
        // left in videoPlayerState.
        event.putInt("state", videoPlayerState.stateCode);
        triggerEvent(Events.EVENT_STATE_CHANGED.toString(), event);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        super.onPlayerError(error);
        final int order = eventOrder.incrementAndGet();
        String errorString = null;
        // A JS error event is built only for renderer errors. Decoder initialization failures get
        // a localized message; other renderer errors whose cause's text contains "CryptoException"
        // use the exception's own text.
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = error.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                // With a null decoderName, the message depends on the cause: a failed decoder
                // query, a missing secure decoder, or a missing decoder for the mime type.
                // Otherwise the message names the decoder that failed to instantiate.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = reactContext.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = reactContext.getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = reactContext.getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = reactContext.getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
                }
            } else if (error.getCause().toString().contains("CryptoException")) {
                errorString = error.toString();
            }
        }
        // Errors that got no message send no JS event, but the native listener below still
        // receives ERROR for every error.
        if (errorString != null) {
            WritableMap event = Arguments.createMap();
            event.putString("error", errorString);
            event.putInt("order", order);
            triggerEvent(Events.EVENT_ERROR.toString(), event);
        }
        if (wbVideoPlayerlistener != null) {
            WBVideoPlayerlistener.EventData eventData = new WBVideoPlayerlistener.EventData();
            eventData.errorMsg = error.getMessage();
            wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.ERROR, eventData);
        }
    }

    /**
     * Only notifies the native listener with SKIPPED; the player itself is not touched.
     */
    public void stopPlayback() {
        if (wbVideoPlayerlistener != null) {
            wbVideoPlayerlistener.onPlayerEvent(WBVideoPlayerlistener.WBVideoPlayerEvent.SKIPPED, null);
        }
    }

    /**
     * Re-posts itself every second while the state is READY and canPlay() holds; the first failed
     * check ends the loop. The first tick comes one second after READY, and a new READY replaces
     * the pending tick, so one loop runs at a time.
     */
    private void processTimeTracking(final int playbackState) {
        timeHandler.removeCallbacksAndMessages(null);
        if (playbackState == Player.STATE_READY && playerWrapper.canPlay()) {
            timeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerTimeChanged();
                    // The next tick passes the wrapper's current state rather than the captured
                    // argument, so leaving READY, or canPlay turning false, stops the loop at that
                    // tick.
                    processTimeTracking(playerWrapper.getPlayerState());
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    }

    /**
     * The adaptive-source callbacks below are no-ops; only onLoadError is acted on.
     */
    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {

    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {

    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {

    }

    /**
     * The player callbacks from here to the end are left empty.
     */
    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }
}
