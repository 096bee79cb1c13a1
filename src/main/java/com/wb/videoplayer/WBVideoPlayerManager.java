/*
 * Bridges the React Native video component to native player views. Each new view gets a listener
 * from the subclass, the same listener initialises PlayerSingleton, and the view is registered
 * with WBVideoPlayerModule so named commands can reach it. JavaScript props are forwarded to the
 * view one by one. The "src" map is first parsed into a URL, optional DRM parameters and remote
 * text tracks, then passed in a single setSource call. The playback queries read PlayerSingleton's
 * current player, so they report on whichever view holds it rather than on a particular view.
 */
package com.wb.videoplayer;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.wb.videoplayer.model.DRMParams;
import com.wb.videoplayer.model.RemoteTextTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the listener each view receives and the component name JavaScript uses. Both
 * are abstract here.
 */
public abstract class WBVideoPlayerManager extends SimpleViewManager<WBVideoPlayerView> {

    /**
     * Plain holder of playback metrics, returned by the shared player's getCurrentPlaybackInfo. No
     * units are fixed in this class.
     */
    public static class CurrentPlaybackInfo {
       public long bitrate;
       public long droppedFrames;
       public float fps;
       public long duration;
       public long currentTime;
       public long startupTime;
    }

    @Override
    protected WBVideoPlayerView createViewInstance(ThemedReactContext themedReactContext) {
        WBVideoPlayerlistener listener = createWBVideoPlayerListenerInstance();
        // Runs for every created view, before the view exists, with the same listener instance the
        // view receives. Events from the shared player and the view's asset callbacks therefore
        // reach one object.
        PlayerSingleton.init(themedReactContext, listener);

        WBVideoPlayerView view = new WBVideoPlayerView(themedReactContext, listener);
        // Registration lets the module's play, pause, seek and stop methods find this view by its
        // name prop. The module holds it only through a weak reference.
        themedReactContext.getNativeModule(WBVideoPlayerModule.class).register(view);

        return view;
    }

    @ReactProp(name = "assetId")
    public void setAssetId(final WBVideoPlayerView view, @Nullable String id) {
        view.setAssetId(id);
    }

    @ReactProp(name = "assetName")
    public void setAssetName(final WBVideoPlayerView view, @Nullable String name) {
        view.setAssetName(name);
    }

    /**
     * Reads the item from the view that currently holds the shared player, not from any view
     * passed in. Returns null when there is no player or no holder yet.
     */
    public MediaPlayerItem getMediaPlayerItem(){
        ExoPlayerWrapper mediaPlayer = PlayerSingleton.get();
        if (mediaPlayer != null && mediaPlayer.getContainerView() != null) {
            return mediaPlayer.getContainerView().getMediaPlayerItem();
        }
        return null;
    }

    @ReactProp(name = "assetChannel")
    public void setAssetChannel(final WBVideoPlayerView view, @Nullable String name) {
        view.setAssetChannel(name);
    }

    @ReactProp(name = "name")
    public void setPlayerId(final WBVideoPlayerView view, @Nullable String id) {
        view.setName(id);
    }

    @ReactProp(name = "src")
    public void setDRMSource(final WBVideoPlayerView view, @Nullable ReadableMap src) {

        if (src == null) {
            return;
        }
        String url = null;
        ArrayList<RemoteTextTrack> tracks = new ArrayList<>();

        ReadableMap drmSystemParams = null;

        if (src.hasKey("src")) {
            url = src.getString("src");
        }
        if (url == null || url.length() == 0) {
            return;
        }

        DRMParams drmParams = null;
        if (src.hasKey("drmSystemParams")) {
            drmSystemParams = src.getMap("drmSystemParams");
        }
        // DRMParams is built whenever drmSystemParams is present, even if every inner key is
        // missing. In that case all three constructor arguments are null.
        if (drmSystemParams != null) {
            String licenseServerUrl = null;
            ReadableMap headersMap = null;
            String drmType = null;

            if (drmSystemParams.hasKey("licenseServerUrl")) {
                licenseServerUrl = drmSystemParams.getString("licenseServerUrl");
            }
            if (drmSystemParams.hasKey("drmType")) {
                drmType = drmSystemParams.getString("drmType");
            }
            if (drmSystemParams.hasKey("headers")) {
                headersMap = drmSystemParams.getMap("headers");
            }

            HashMap drmHeader = null;

            if (headersMap != null) {
                // toHashMap turns the bridge map into the plain HashMap form that the DRMParams
                // constructor takes.
                drmHeader = headersMap.toHashMap();
            }
            drmParams = new DRMParams(licenseServerUrl, drmHeader, drmType);
        }

        ReadableArray array = null;
        if (src.hasKey("remoteTextTracks")) {
            array = src.getArray("remoteTextTracks");
        }

        // Null array entries are skipped. A track missing some keys is still added with null for
        // them: {url: "a.vtt"} becomes a track with a null title, language and type.
        if(array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                ReadableMap trackValue = array.getMap(i);
                if (trackValue != null) {
                    String language = null;
                    String title = null;
                    String type = null;
                    String trackURL = null;

                    if (trackValue.hasKey("language")) {
                        language = trackValue.getString("language");
                    }
                    if (trackValue.hasKey("title")) {
                        title = trackValue.getString("title");
                    }
                    if (trackValue.hasKey("type")) {
                        type = trackValue.getString("type");
                    }
                    if (trackValue.hasKey("url")) {
                        trackURL = trackValue.getString("url");
                    }

                    RemoteTextTrack remoteTextTrack = new RemoteTextTrack(trackURL, title, language, type);
                    tracks.add(remoteTextTrack);
                }
            }
        }

        boolean isDrm = false;
        // isDrm is false when the key is absent. drmParams is passed either way, and the view
        // keeps it only when isDrm is true.
        if (src.hasKey("isDrm") && src.getBoolean("isDrm")) {
            isDrm = true;
        }

        view.setSource(url, isDrm, drmParams, tracks);
    }

    @ReactProp(name = "adUrl")
    public void setAdSource(final WBVideoPlayerView view, @Nullable String src) {
        view.setAdSource(src);
    }

    @ReactProp(name = "adUnit")
    public void setAdUnit(final WBVideoPlayerView view, @Nullable String src) {
        view.setAdUnit(src);
    }

    @ReactProp(name = "muted")
    public void setMuted(final WBVideoPlayerView view, boolean isMuted) {
        view.setMuted(isMuted);
    }

    @ReactProp(name = "seek")
    public void seekTo(final WBVideoPlayerView view, double time) {
        // The double from JavaScript is truncated toward zero, so 12.9 seeks to 12. The view
        // treats the value as seconds and converts it to milliseconds.
        view.seekTo((int) time);
    }

    @ReactProp(name = "paused")
    public void setPaused(final WBVideoPlayerView view, boolean isPaused) {
        view.setPaused(isPaused);
    }

    @ReactProp(name = "autorewind")
    public void setAutorewind(final WBVideoPlayerView view, boolean autorewind) {
        view.setAutorewind(autorewind);
    }

    @ReactProp(name = "currentTextTrack")
    public void setClosedCaptionTrack(final WBVideoPlayerView view, ReadableMap map) {
        // Both values stay null when the prop is removed (map is null). They are still passed on,
        // reaching the shared player's setSubtitle.
        String id = null, language = null;

        if (map != null) {
            id = map.getString("id");
            language = map.getString("language");
        }

        view.setClosedCaptionTrack(id, language);
    }

    /**
     * Only the view that currently holds the shared player is paused and released. Dropping any
     * other view leaves playback running.
     */
    @Override
    public void onDropViewInstance(WBVideoPlayerView view) {
        super.onDropViewInstance(view);

        ExoPlayerWrapper exoPlayerWrapper = PlayerSingleton.get();
        if (exoPlayerWrapper != null && exoPlayerWrapper.getContainerView() == view) {
            setPaused(view, true);
            view.release();
        }
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder builder = MapBuilder.builder();
        for (PlayerListener.Events event : PlayerListener.Events.values()) {
            builder.put(event.name, MapBuilder.of("registrationName", event.name));
        }
        return builder.build();
    }

    /**
     * Returns 0 when no shared player exists, which cannot be told apart from a position of zero.
     */
    public long getCurrentPlaybackTime(){

        ExoPlayerWrapper mediaPlayer = PlayerSingleton.get();
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentTime();
        }
        return 0;
    }

    /**
     * Returns null when no shared player exists, so callers must check before reading any field.
     */
    public CurrentPlaybackInfo getCurrentPlaybackInfo(){
        ExoPlayerWrapper mediaPlayer = PlayerSingleton.get();
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPlaybackInfo();
        }
        return null;
    }

    /**
     * Called once per created view. Whether instances are shared between views is up to the
     * subclass.
     */
    protected abstract WBVideoPlayerlistener createWBVideoPlayerListenerInstance();

    /**
     * The component name that JavaScript uses to find this view manager.
     */
    @Override
    public abstract String getName();
}
