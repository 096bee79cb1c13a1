/*
 * Wraps one SimpleExoPlayer and drives it for a player view: the constructor builds the player
 * with adaptive track selection and, where the device supports Widevine, a DRM session manager
 * whose license callback is shared across items. replaceCurrentItem turns a MediaPlayerItem into a
 * DASH source (DRM items) or an HLS source (others), merges in the item's first remote WebVTT
 * subtitle, and prepares the player. It also records the item and its source so a repeat call only
 * resumes playback. The playback, seek and buffer accessors forward to the player and return fixed
 * fallbacks when it is absent. Caption listing and selection read the track selector's mapping for
 * the text renderer, so they find tracks only after an item has been prepared and its tracks
 * mapped.
 */
package com.wb.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Size;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.wb.videoplayer.model.DRMParams;
import com.wb.videoplayer.model.RemoteTextTrack;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayerWrapper {
    private static final String TAG = "TAG_WB_VIDEO_PLAYER";
    /**
     * Id prefix for the side-loaded subtitle format; the first remote track gets the id
     * "RemoteTextTrack_0", which setSubtitle can then match.
     */
    private static final String REMOTE_TEXT_TRACK_ID_PREFIX = "RemoteTextTrack_";
    private MediaPlayerItem playerItem;
    // The source playerItem was prepared with; a view changes its own item's source in place.
    private String playerItemSource;
    private SimpleExoPlayer exoPlayer;
    private PlayerListener playerListener;
    private WBVideoPlayerView containerView;
    private Context context;
    private DefaultTrackSelector trackSelector;
    /**
     * One shared factory for selection overrides, so that an override pins exactly one track
     * instead of adapting between tracks.
     */
    public static final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();

    private DefaultDrmSessionManager drmSessionManager;
    /**
     * License callback handed to the DRM session manager; replaceCurrentItem rewrites its headers
     * and server URL per item instead of building a new manager.
     */
    private WBMediaDrmCallback drmCallback;
    private Handler handler;
    private WBVideoOnReadyListener onReadyListener;

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the current thread's
     * looper and the DRM manager posts its events there.
     */
    public ExoPlayerWrapper(Context context) {
        this.context = context;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory;
        try {
            handler = new Handler();
            // drmCallback is assigned before FrameworkMediaDrm.newInstance can throw, so it is set
            // even when the catch branch falls back to renderers without DRM.
            drmCallback = new WBMediaDrmCallback(new DefaultHttpDataSourceFactory(
                    Util.getUserAgent(context, "exoplayer2example")));
            drmSessionManager = new DefaultDrmSessionManager(C.WIDEVINE_UUID, FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID),
                    drmCallback, null, handler, null);

            renderersFactory = new DefaultRenderersFactory(context, drmSessionManager);
        } catch (UnsupportedDrmException e) {
            // Without Widevine support the player is built with plain renderers, and protected
            // streams then cannot be decrypted.
            renderersFactory = new DefaultRenderersFactory(context);
        }
        exoPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);
    }

    public void setContainerView(WBVideoPlayerView containerView) {
        // The view is bound to the player before it is stored, so the view renders this wrapper's
        // player from then on.
        containerView.setPlayer(exoPlayer);
        this.containerView = containerView;
    }

    public WBVideoPlayerView getContainerView() {
        return this.containerView;
    }

    /**
     * Also registers the listener with the player now, so it receives events even for an item that
     * is already prepared.
     */
    public void addEventListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
        if(exoPlayer != null) {
            exoPlayer.addListener(playerListener);
            if(onReadyListener != null) {
                this.playerListener.setOnReadyListener(onReadyListener);
            }
        }
    }

    /**
     * Only takes effect when a PlayerListener has already been added; with none, the call does
     * nothing.
     */
    public void setOnReadyListener(WBVideoOnReadyListener onReadyListener) {
        if(playerListener != null) {
            playerListener.setOnReadyListener(onReadyListener);
        }
    }

    /**
     * Position and duration come from the player in milliseconds; bitrate and fps are filled only
     * once a video format is known, and startupTime and droppedFrames are always reported as 0.
     */
    public WBVideoPlayerManager.CurrentPlaybackInfo getCurrentPlaybackInfo() {
        if(exoPlayer != null) {
            WBVideoPlayerManager.CurrentPlaybackInfo currentPlaybackInfo = new WBVideoPlayerManager.CurrentPlaybackInfo();
            currentPlaybackInfo.currentTime = exoPlayer.getCurrentPosition();
            currentPlaybackInfo.startupTime = 0;
            if(exoPlayer.getVideoFormat() != null) {
                currentPlaybackInfo.bitrate = exoPlayer.getVideoFormat().bitrate;
                currentPlaybackInfo.fps = exoPlayer.getVideoFormat().frameRate;
            }
            currentPlaybackInfo.droppedFrames = 0;
            currentPlaybackInfo.duration = exoPlayer.getDuration();
            return currentPlaybackInfo;
        }
        return null;
    }


    interface WBVideoOnReadyListener {
        void onVideoReady();
    }


    // =============== 构造 ExoPlayer 需要的数据源对象   ===================

    private DashMediaSource createDashSource(String url, DefaultDataSourceFactory defaultDataSourceFactory) {
        // The same data source factory loads both the manifest and the media chunks.
        return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(defaultDataSourceFactory), defaultDataSourceFactory).createMediaSource(Uri.parse(url));
    }

    /**
     * Builds a license callback from a flat name/value array read in pairs: for a length of 5, i
     * takes 0 and 2, setting pairs (0,1) and (2,3), and the unpaired element 4 is skipped.
     */
    private HttpMediaDrmCallback createMediaDrmCallback(String licenseUrl, String[] keyRequestPropertiesArray) {
        DefaultHttpDataSourceFactory licenseDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "exoplayer2example"));
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        return drmCallback;
    }



    // =============== 播放器ExoPlayer播放器 控制方法    ===================

    /*
        切换视频的源url：
            1> 当前的playerItem 与 要设置的playerItem ，相同直接播放
            2> 不同：
                1> 重置当前player 播放器dataSource数据源
                2> 准备视频源
     */
    public void replaceCurrentItem(MediaPlayerItem playerItem) {
        // Reference comparison: only the very same instance, still with the source it was prepared
        // with, resumes playback; an equal but distinct item is prepared again from scratch.
        if(this.playerItem == playerItem && playerItem.getSource().equals(playerItemSource)) {
            this.play();    // 相同的源
            return;
        }

        // Both fields are written before the source is built, so the next call with this same item
        // short-circuits to play().
        this.playerItem = playerItem;
        this.playerItemSource = playerItem.getSource();


        // 速率控制器
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // 数据源 (加载多媒体资源， FTP/HTTP/Local)
        DefaultDataSourceFactory manifestDataSourceFactory =
                new DefaultDataSourceFactory(context,
                        Util.getUserAgent(context, "exoplayer2example"),
                        bandwidthMeter);

        // Produces Extractor instances for parsing the media data.
        // (媒体数据解析器)
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // 准备播放的 Media资源
        Uri videoUri = Uri.parse(playerItem.getSource());

        // 发出 "content 内容视频加载" 的消息
        if(playerListener != null) {
            // Fired before the new source is built or prepared, so the listener sees it while the
            // previous item is still loaded in the player.
            this.playerListener.onVideoContentLoad();
        }


        // Headers from the previous item are cleared first; a DRM item without DRMParams therefore
        // sends no headers but keeps whichever license server URL was last set.
        drmCallback.clearKeyRequestProperties();
        MediaSource videoSource;
        // Every DRM item is loaded as DASH and every non-DRM item as HLS; the source string is not
        // examined to choose between them.
        if(playerItem.isDRM()) {
            DRMParams drmParams = playerItem.getDrmParams();
            if(drmParams != null) {
                drmCallback.setKeyRequestProperties(drmParams.headers);
                drmCallback.setLicenseServerUrl(drmParams.licenseServerUrl);
            }
            videoSource = createDashSource(playerItem.getSource(), manifestDataSourceFactory);
        }else {
            // HLS source with a minimum loadable retry count of 1; the player listener is passed
            // as its media source event listener, with this handler as the event handler.
            videoSource = new HlsMediaSource(videoUri, manifestDataSourceFactory, 1, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Log.d("Hls_Msg", msg.toString());
                    }
                },
                this.playerListener);
        }

        // -------------------------  字幕文本等轨道数据 -----------------------------
        ArrayList<RemoteTextTrack> remoteTextTracks = playerItem.getRemoteTextTracks();
        // Only the first remote text track is used; any further entries in the list are ignored.
        if(remoteTextTracks != null && remoteTextTracks.size() > 0) {
            RemoteTextTrack remoteTextTrack = remoteTextTracks.get(0);
            // WebVTT sample format marked for auto-selection, so the text renderer may pick this
            // track without an explicit setSubtitle call.
            Format textFormat = Format.createTextSampleFormat(REMOTE_TEXT_TRACK_ID_PREFIX+"0", MimeTypes.TEXT_VTT, null, Format.NO_VALUE, C.SELECTION_FLAG_AUTOSELECT, remoteTextTrack.title, null, 0);
            MediaSource textVideoSource = new SingleSampleMediaSource.Factory(manifestDataSourceFactory)
                    .createMediaSource(Uri.parse(remoteTextTrack.url), textFormat, 0);
            // Merging plays the main source and the subtitle side by side, so the subtitle shows
            // up as an extra track group for the text renderer.
            videoSource = new MergingMediaSource(videoSource, textVideoSource);
        }


        if(playerListener != null) {
            // The listener is added before prepare so it receives the state changes that prepare
            // starts.
            exoPlayer.addListener(playerListener);
        }
        // prepare does not change playWhenReady, so the new item starts playing only if play() was
        // called earlier and pause() was not called since.
        exoPlayer.prepare(videoSource);
        if(playerListener != null) {
            this.playerListener.onReplaceMediaPlayerItem();
        }
    }

    // 根据传入的 播放项目，快速转到相应的播放时间点
    public void continueCurrentItem(MediaPlayerItem playerItem, long savedPosition) {
        // savedPosition is in milliseconds within the currently prepared item.
        exoPlayer.seekTo(savedPosition);
    }

    /**
     * Only notifies the listener; the player and the current item are not touched.
     */
    public void continuePlayingSameContent() {
        if(playerListener != null){
            playerListener.onContinuePlayingSameContent();
        }
    }

    public MediaPlayerItem getCurrentItem() {
        return playerItem;
    }

    public String getCurrentItemSource() {
        return playerItemSource;
    }


    public void play() {
        if(exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }


    public void pause() {
        if(exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }


    /**
     * True while ready or buffering, whatever playWhenReady is; idle and ended count as not
     * playable.
     */
    public boolean canPlay() {
        return exoPlayer != null && (exoPlayer.getPlaybackState() == Player.STATE_READY || exoPlayer.getPlaybackState() == Player.STATE_BUFFERING);
    }

    /**
     * Requires both playWhenReady and the ready state, so a player that is still buffering after
     * play() reports false.
     */
    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() == Player.STATE_READY;
    }

    /**
     * Reports true when there is no player, so callers treat a missing player as still loading.
     */
    public boolean isLoading() {
        if(exoPlayer != null) {
            return exoPlayer.isLoading();
        }
        return true;
    }

    public void setMuted(boolean muted) {
        if(exoPlayer != null) {
            // Volume 0 mutes and 1 restores full player volume; levels in between cannot be set
            // through this method.
            exoPlayer.setVolume(muted?0:1);
        }
    }

    public boolean canPause() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady() && (exoPlayer.getPlaybackState() == Player.STATE_READY || exoPlayer.getPlaybackState() == Player.STATE_BUFFERING);
    }


    public long getDuration() {
        // When there is a player but its duration is not yet known, ExoPlayer returns C.TIME_UNSET
        // rather than 0.
        return exoPlayer != null?exoPlayer.getDuration():0;
    }


    public Size getVideoSize() {
        if(exoPlayer != null && exoPlayer.getVideoFormat() != null) {
            // Dimensions of the current video format; null until a video format has been selected.
            return new Size(exoPlayer.getVideoFormat().width, exoPlayer.getVideoFormat().height);
        }
        return null;
    }

    public long getCurrentTime() {
        return exoPlayer != null?exoPlayer.getCurrentPosition():0;
    }

    /**
     * The target is in milliseconds within the current item.
     */
    public void seek(long ms) {
        if(exoPlayer != null) {
            exoPlayer.seekTo(ms);
        }
    }


    /**
     * Player.STATE_* values, or -1 as a marker for no player.
     */
    public int getPlayerState() {
        return exoPlayer != null?exoPlayer.getPlaybackState():-1;
    }


    public long getBufferedPosition() {
        return exoPlayer != null?exoPlayer.getBufferedPosition():0;
    }

    public int getBufferedPercentage() {
        // Percentage from 0 to 100 of the duration that is buffered.
        return exoPlayer != null?exoPlayer.getBufferedPercentage():0;
    }


    /**
     * Id and language pair taken from one text track format, as listed by getClosedCaptions and
     * passed back to setSubtitle.
     */
    public static class ClosedCaptionTrack {
        public final String id;
        public final String language;
        public ClosedCaptionTrack(String id, String language) {
            this.id = id;
            this.language = language;
        }
    }

    /**
     * Visits every text renderer, every group and every format within it; a format lacking either
     * id or language is left out. For example, two groups with one format each, one of them
     * without a language, give one entry. Before any prepare the mapped info is null and the list
     * stays empty.
     */
    public List<ClosedCaptionTrack> getClosedCaptions() {
        List<ClosedCaptionTrack> closedCaptionTracks = new ArrayList<>();
        if(exoPlayer == null) {
            return closedCaptionTracks;
        }
        int rendererCount = exoPlayer.getRendererCount();
        for (int i = 0; i < rendererCount; i++) {
            if(exoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if(mappedTrackInfo != null) {
                    TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                    for (int j = 0; j < trackGroupArray.length; j++) {
                        TrackGroup trackGroup = trackGroupArray.get(j);
                        for (int k = 0; k < trackGroup.length; k++) {
                            String lang = trackGroup.getFormat(k).language;
                            String id = trackGroup.getFormat(k).id;
                            if(id != null && lang != null) {
                                closedCaptionTracks.add(new ClosedCaptionTrack(id, lang));
                            }
                        }
                    }
                }
            }
        }
        return closedCaptionTracks;
    }

    public void setSubtitle(String trackId, String language) {
        if(trackSelector != null) {
            int rendererCount = exoPlayer.getRendererCount();
            int targetRenderIdx = -1;
            // Only the first text renderer is used; any later text renderers are never changed
            // here.
            for (int i = 0; i < rendererCount; i++) {
                if(exoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                    targetRenderIdx = i;
                    break;
                }
            }

            if(targetRenderIdx == -1) {
                return;
            }

            // A null or empty id, or "off", disables the text renderer, and
            // clearSelectionOverrides drops the overrides of every renderer, not only the text
            // one.
            if(trackId == null || "".equals(trackId) || "off".equals(trackId)) {
                trackSelector.setRendererDisabled(targetRenderIdx, true);
                trackSelector.clearSelectionOverrides();
                return;
            }

            // Before the first prepare there are no tracks to select.
            if(trackSelector.getCurrentMappedTrackInfo() == null) {
                return;
            }
            int trackIndex = -1;
            TrackGroupArray trackGroupArray = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(targetRenderIdx);
            // Only the first format of each group is compared with trackId. For example, with
            // groups [en, fr] and fr's id passed in, trackIndex becomes 1.
            for (int i = 0; i < trackGroupArray.length; i++) {
                TrackGroup trackGroup = trackGroupArray.get(i);
                String formatId = trackGroup.getFormat(0).id;
                if(trackId.equals(formatId)) {
                    trackIndex = i;
                    break;
                }
            }
            // An id that names no track leaves the current selection as it is.
            if(trackIndex == -1) {
                return;
            }
            // The renderer is re-enabled in case an earlier "off" disabled it; otherwise the
            // override would have no effect.
            trackSelector.setRendererDisabled(targetRenderIdx, false);
            // Selects track 0 of group trackIndex through the fixed factory, keeping that one
            // track instead of adapting among the group's tracks.
            MappingTrackSelector.SelectionOverride override =
                    new MappingTrackSelector.SelectionOverride(FIXED_FACTORY, trackIndex, 0);

            trackSelector.setSelectionOverride(targetRenderIdx, trackGroupArray, override);
        }
    }
}
