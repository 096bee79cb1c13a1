package com.wb.videoplayer;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Abstract actions for Exo player State change
 */
abstract class AbstractPlayerListener implements Player.EventListener {

    protected VideoPlayerState videoPlayerState;

    /**
     * Error's ordinal() is 9 but its stateCode is -1, so any code that exchanges numbers with
     * these states must use stateCode rather than ordinal(). The other states run 0 to 8 in
     * declaration order.
     */
    enum VideoPlayerState {
        Unknown(0),
        AssetLoading(1),
        AssetLoaded(2),
        ReadyToPlay(3),
        Loading(4),
        Seeiking(5),
        Playing(6),
        Paused(7),
        Completed(8),
        Error(-1);

        public final int stateCode;

        private VideoPlayerState(int code) {
            stateCode = code;
        }
    }

    protected void log(String eventName) {
        log(eventName, "");
    }

    /**
     * Every event is logged under the "PlayerListener" tag. An event without a message still
     * prints as msg: ''.
     */
    protected void log(String eventName, String msg) {
        Log.i("PlayerListener", String.format("Event '%s' msg: '%s'", eventName, msg));
    }

    /**
     * Logs a timeline update.
     *
     * @param timeline The latest timeline.
     * @param manifest The latest manifest. May be null.
     */
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        log("onTimelineUpdated");
    }


    /**
     * Called when the available or selected tracks change.
     *
     * @param trackGroups     The available tracks.
     * @param trackSelections The track selections for each renderer.
     */
    // Common Player.EventListener
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        log("onTracksChanged");
    }

    /**
     * Called when the player starts or stops loading the source.
     *
     * @param isLoading Whether the source is currently being loaded.
     */
    // Common Player.EventListener
    @Override
    public void onLoadingChanged(boolean isLoading) {
        log("onLoadingChanged");
    }

    /**
     * Called when the play-when-ready flag or the playback state changes.
     *
     * @param playWhenReady Whether playback will proceed when ready.
     * @param playbackState One of the {@code STATE} constants defined in the {@link
     *                      com.google.android.exoplayer2.Player} interface.
     */
    // Common Player.EventListener
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // This stays empty for any playbackState outside the four Player constants, so such a
        // state is logged as "state: , playWhenReady: ...".
        String stateString = "";

        switch (playbackState) {
            case Player.STATE_IDLE:
                stateString = "STATE_IDLE";
                break;

            case Player.STATE_BUFFERING:
                stateString = "STATE_BUFFERING";
                break;

            case Player.STATE_READY:
                stateString = "STATE_READY";
                break;

            case Player.STATE_ENDED:
                stateString = "STATE_ENDED";
                break;
        }//switch

        log("onStateChanged", "state: " + stateString + ", playWhenReady: " + playWhenReady);
    }

    /**
     * Position discontinuity hook; does nothing by default.
     */
    public void onPositionDiscontinuity() {
    }

    /**
     * Called when an error occurs.
     *
     * @param error The error.
     */
    // Common Player.EventListener
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        log("onPlayerError");
    }

    /**
     * This hook does nothing by default and is package-private, so only classes in
     * com.wb.videoplayer can override it.
     */
    void onContinuePlayingSameContent() {
    }

    public void onReplaceMediaPlayerItem() {
        log("onReplaceMediaPlayerItem");
    }
}
