/*
 * Native view that shows video from the one player held by PlayerSingleton, which every view uses.
 * Each view keeps its own MediaPlayerItem filled from props. play and load move the shared player
 * into this view when another view holds it, through setContainerView and replaceVideo.
 * replaceVideo either continues the same source from the current position or swaps in this view's
 * item. Ad state comes from setAdsManager or from PlayerSingleton, and adHasStarted decides
 * whether content may start. play, pause, load and the seek step post their work to the UI thread,
 * while playContent and pauseContent synchronize on the view.
 */
package com.wb.videoplayer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.wb.videoplayer.model.DRMParams;
import com.wb.videoplayer.model.RemoteTextTrack;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements WBVideoOnReadyListener so load can register the view for the player's ready callback,
 * which starts the ad request.
 */
public class WBVideoPlayerView extends FrameLayout implements ExoPlayerWrapper.WBVideoOnReadyListener {

    private WBVideoPlayerlistener wbVideoPlayerlistener;
    private SimpleExoPlayerView simpleExoPlayerView;
    private String adSource;
    private String adUnit;
    private String name;
    private boolean muted;
    /**
     * volatile makes a write from one thread visible to the UI-thread runnables that read it.
     */
    private volatile AdsManager adsManager;
    private AdsController adsController;
    /**
     * Created once per view. Setters fill it from props, and replaceVideo hands it to the shared
     * player through continueCurrentItem or replaceCurrentItem.
     */
    private final MediaPlayerItem mediaPlayerItem;
    public int currentTimeSec = 0;
    public boolean autorewind;
    public boolean playOnSeek = false;
    /**
     * Set to true when play is requested but content cannot start yet. load resets it to false
     * when it swaps the item.
     */
    public Boolean playWhenReady = false;
    /**
     * True from onVideoReady's ad request until setAdsManager or adsRequestFinished clears it.
     * While there is no adsController, this flag alone decides adHasStarted.
     */
    public boolean bAdRequesting = false;

    WBVideoPlayerView(Context context, WBVideoPlayerlistener wbVideoPlayerlistener) {
        super(context);
        this.wbVideoPlayerlistener = wbVideoPlayerlistener;
        simpleExoPlayerView = new SimpleExoPlayerView(context);
        addView(simpleExoPlayerView);

        // addView has already given the child FrameLayout default layout params, so this cast
        // holds.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) simpleExoPlayerView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        simpleExoPlayerView.setLayoutParams(layoutParams);
        // The built-in controls are hidden; playback is driven only by props and module commands.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();
        mediaPlayerItem = new MediaPlayerItem();
    }

    /**
     * The content progress time is cast to long, so 12.75 becomes 12. Returns 0 when there is no
     * ads controller.
     */
    public long getAdCurrentTime(){
        if (adsController != null)
            return (long) adsController.getContentProgress().getCurrentTime();
        else
            return 0;
    }

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            // Measures with EXACTLY specs at the current width and height, then lays out at the
            // current bounds. Children are sized at once instead of waiting for a pass from the
            // React hierarchy.
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Posting defers the pass to the UI thread's queue. Each call queues one more run.
        post(measureAndLayout);
    }

    public void setPlayer(SimpleExoPlayer simpleExoPlayer) {
        simpleExoPlayerView.setPlayer(simpleExoPlayer);
    }

    public void setName(@Nullable final String value) {
        name = value;
    }

    public String getName() {
        return name;
    }

    public boolean canPlay(boolean playerCanPlay) {
        // Content may start only when no ad counts as started and the player reports it can play.
        return !adHasStarted() && playerCanPlay;
    }

    public boolean adHasStarted() {
        if (adsController != null) {
            // With a controller, the result is true only when the loader is unfinished and no more
            // ads are pending: isAdLoaderFinished false and hasMoreAds false gives true. Without a
            // controller, an outstanding ad request counts as started.
            return !adsController.isAdLoaderFinished() && !adsController.hasMoreAds();
        } else {
            return bAdRequesting;
        }
    }

    public void adsRequestFinished() {
        bAdRequesting = false;
    }

    public void setMuted(final boolean value) {
        // The setting is applied at once to the shared player and, when present, to the ad
        // controller.
        muted = value;
        updatePlayer();
    }

    public void setPaused(boolean isPaused) {
        if (isPaused) {
            pause();
        } else {
            play();
        }
    }

    public void setAutorewind(boolean isAutorewind) {
        autorewind = isAutorewind;
    }

    public void setSource(@Nullable final String src,
                          boolean isDrm,
                          @Nullable DRMParams drmParams,
                          @Nullable ArrayList<RemoteTextTrack> remoteTextTracks) {
        // Every source change from props ends in load. DRM params are cleared unless isDrm is
        // true, so params from an earlier DRM source never stay on the item.
        mediaPlayerItem.setSource(src);

        mediaPlayerItem.setDRM(isDrm);

        if (isDrm) {
            mediaPlayerItem.setDrmParams(drmParams);
        } else {
            mediaPlayerItem.setDrmParams(null);
        }

        mediaPlayerItem.setRemoteTextTracks(remoteTextTracks);

        load();
    }

    public void setAdSource(@Nullable final String value) {
        adSource = value;
    }

    public void setAdUnit(@Nullable final String value) {
        adUnit = value;
    }

    public void setAssetId(@Nullable final String assetId) {
        mediaPlayerItem.setId(assetId);

        // The listener is told of the id even when it is null.
        this.wbVideoPlayerlistener.onAssetIdSet(assetId);
    }

    public void setAssetName(@Nullable final String assetName) {
        mediaPlayerItem.setName(assetName);

        this.wbVideoPlayerlistener.onAssetNameSet(assetName);
    }

    public void setAssetChannel(@Nullable final String assetChannel) {
        mediaPlayerItem.setChannel(assetChannel);
    }

    public void setClosedCaptionTrack(String id , String language) {
        // Goes straight to the shared player, whichever view holds it. This view's state is not
        // consulted.
        ExoPlayerWrapper mediaPlayer = PlayerSingleton.get();
        mediaPlayer.setSubtitle(id, language);
    }

    public void setAdsManager(final AdsManager adsManager,
                              final AdsController adsController) {
        // The old manager is unhooked from the old controller, paused and destroyed before the new
        // pair is stored, so its events stop reaching this view. Passing null only tears down the
        // old one. bAdRequesting is cleared in every case.
        if (this.adsManager != null) {
            this.adsManager.removeAdErrorListener(this.adsController);
            this.adsManager.removeAdEventListener(this.adsController);
            this.adsManager.pause();
            this.adsManager.destroy();
        }

        this.adsController = adsController;
        this.adsManager = adsManager;

        if (adsManager != null) {
            this.adsManager.addAdErrorListener(adsController);
            this.adsManager.addAdEventListener(adsController);
        }

        bAdRequesting = false;
    }

    private void updatePlayer() {
        // Assumes the shared player already exists.
        PlayerSingleton.get().setMuted(muted);
        if (adsController != null) {
            adsController.setMuted(muted);
        }
    }

    public void playContent() {
        synchronized (this) {
            // play in exo and play in sdk

            ExoPlayerWrapper mediaPlayer = PlayerSingleton.get();

            // Both branches can apply: when an ad has started, canPlay is false, so the ad resumes
            // and content only records playWhenReady.
            if (adHasStarted() && adsManager != null) {
                adsManager.resume();
            }

            if (canPlay(mediaPlayer.canPlay())) {
                mediaPlayer.play();
            } else if (!playWhenReady) {
                playWhenReady = true;
            }
        }
    }

    public void pauseContent() {
        synchronized (this) {
            ExoPlayerWrapper mediaPlayer = PlayerSingleton.get();
            // Pauses only if the player reports it can pause. Ads are paused separately by
            // pause().
            if (mediaPlayer.canPause()) {
                mediaPlayer.pause();
            }
        }
    }

    public void play() {
        final WBVideoPlayerView container = this;
        UiThreadUtil.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ExoPlayerWrapper mediaPlayer = PlayerSingleton.get();
                        WBVideoPlayerView view = mediaPlayer.getContainerView();
                        // If this view holds the player, playContent decides between starting and
                        // waiting. Otherwise the player moves here, its item is continued or
                        // replaced, mute is reapplied and playWhenReady is set instead of content
                        // starting directly.
                        if (view == container) {
                            playContent();
                        } else {
                            mediaPlayer.setContainerView(container);
                            replaceVideo(mediaPlayer);
                            updatePlayer();

                            playWhenReady = true;
                        }

                        // Runs on both paths, so for the holding view a started ad gets resumed
                        // again after playContent's own resume.
                        if (adHasStarted() && adsManager != null) {
                            adsManager.resume();
                        }
                    }
                });
    }

    /**
     * Pauses the shared player first. It is taken over when another view owns it, or loaded again
     * when this view owns it with another source; either resets playWhenReady and registers this
     * view for onVideoReady.
     */
    public void load() {
        final WBVideoPlayerView container = this;

        UiThreadUtil.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ExoPlayerWrapper mediaPlayer = PlayerSingleton.get();
                        WBVideoPlayerView view = mediaPlayer.getContainerView();

                        mediaPlayer.pause();

                        // && binds tighter than ||. The swap happens when another view holds the
                        // player, or when this view holds it and its non-null source differs from
                        // the playing source, ignoring case. For example, the same view with
                        // "A.m3u8" against "a.m3u8" does not swap.
                        if (view != container || mediaPlayerItem.getSource() != null
                                && !mediaPlayerItem.getSource().equalsIgnoreCase(mediaPlayer.getCurrentItemSource())) {
                            playWhenReady = false;
                            mediaPlayer.setContainerView(container);
                            replaceVideo(mediaPlayer);
                            // Only load registers the ready listener; play's takeover path does
                            // not.
                            mediaPlayer.setOnReadyListener(WBVideoPlayerView.this);
                            updatePlayer();
                        }
                    }
                });
    }

    @Override
    public void onVideoReady() {
        // Requests ads only when an ad URL is set. bAdRequesting then holds content back until
        // setAdsManager or adsRequestFinished clears it.
        if (shouldRequestAds()) {
            bAdRequesting = true;
            PlayerSingleton.requestAds(adSource);
        }
    }

    public void attachPlayerView() {
        // If another view holds the player, its ads loader is detached and its surface unbound.
        // PlayerSingleton then gets this view's context and name before the holder changes. The
        // ReactContext cast holds because the manager builds views with a ThemedReactContext.
        // Nothing happens if this view already holds the player.
        ExoPlayerWrapper mediaPlayer = PlayerSingleton.get();
        WBVideoPlayerView playerView = mediaPlayer.getContainerView();
        if (this != playerView) {
            if (playerView != null) {
                playerView.stopAndDetachAllListeners();
                playerView.setPlayer(null);
            }

            PlayerSingleton.setContext((ReactContext) getContext(), this.name);
            PlayerSingleton.get().setContainerView(this);
        }
    }

    private void stopAndDetachAllListeners() {
        PlayerSingleton.detachOutdatedAdsLoader();
    }

    private void replaceVideo(ExoPlayerWrapper mediaPlayer) {
        // With no source nothing changes. With a matching source (ignoring case) and a current
        // item, playback continues at current time t. The view adopts the singleton's ad
        // controller and manager, re-requests ads if an ad URL is set, and passes t to
        // setAdSkipTime.
        if (mediaPlayerItem.getSource() != null) {
            MediaPlayerItem currentItem = mediaPlayer.getCurrentItem();
            if (currentItem != null &&
                    mediaPlayerItem.getSource().equalsIgnoreCase(mediaPlayer.getCurrentItemSource())) {
                long currentTime = mediaPlayer.getCurrentTime();
                mediaPlayer.continueCurrentItem(mediaPlayerItem, currentTime);

                mediaPlayer.continuePlayingSameContent();

                adsController = PlayerSingleton.getAdsController();
                adsManager = PlayerSingleton.getAdsController().getAdsManager();

                if (shouldRequestAds() && adsManager != null) {
                    adsManager.resume();
                    bAdRequesting = true;
                    PlayerSingleton.requestAds(adSource);
                }

                // Assumes PlayerSingleton has an ads controller at this point.
                adsController.setAdSkipTime(currentTime);
            } else {
                // Tracking is detached before the item is replaced and attached again after, so it
                // surrounds the new item.
                PlayerSingleton.detachTracker();
                mediaPlayer.replaceCurrentItem(mediaPlayerItem);
                PlayerSingleton.attachTracker(getContext());
            }
        }
    }

    public void pause() {
        UiThreadUtil.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The ad is paused before content, both inside the same UI-thread
                        // runnable.
                        if (adsManager != null) {
                            adsManager.pause();
                        }

                        pauseContent();
                    }
                });
    }

    /**
     * timeSec is in seconds and converted to milliseconds, so 90 becomes 90000. The seek is
     * skipped while an ad counts as started, while the player cannot play, or for negative times.
     * The check runs on the calling thread; the seek runs on the UI thread.
     */
    public void seekTo(final long timeSec) {
        final ExoPlayerWrapper mediaPlayer = PlayerSingleton.get();

        if (canPlay(mediaPlayer.canPlay())) {
            if (timeSec >= 0) {
                UiThreadUtil.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                mediaPlayer.seek(TimeUnit.SECONDS.toMillis(timeSec));
                            }
                        });
            }
        }
    }

    private boolean shouldRequestAds() {
        // A null ad URL and an empty one both mean no ads.
        return adSource != null && !adSource.isEmpty();
    }

    /**
     * Called when the view that holds the shared player is dropped, not on redraws: pauses the
     * player, ends its tracking and drops this view's ad references.
     */
    public void release() {
        ExoPlayerWrapper mediaPlayer = PlayerSingleton.get();
        mediaPlayer.pause();
        PlayerSingleton.detachTracker();

        adsController = null;
        adsManager = null;
    }

    /**
     * Returns the view's own item. Changes made through it affect what this view later loads.
     */
    public MediaPlayerItem getMediaPlayerItem() {
        return mediaPlayerItem;
    }
}
