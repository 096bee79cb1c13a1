// Stand-in for the ExoPlayer 2.7 API class SimpleExoPlayer, written for this project.
package com.google.android.exoplayer2;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A player with three renderers (video, audio, text) that decodes nothing. prepare reads the
 * source at once and posts the outcome (READY or an error) to the main looper. While playing and
 * READY the position follows SystemClock.elapsedRealtime(); at the duration the state becomes
 * ENDED, at a time scheduled on the main looper.
 *
 * The stand-in device has decoders for H.264 video and AAC audio only.
 */
public class SimpleExoPlayer implements Player {

    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
    private static final int VIDEO_RENDERER = 0;
    private static final int AUDIO_RENDERER = 1;
    private static final int TEXT_RENDERER = 2;
    private static final String[] DEVICE_DECODERS = {MimeTypes.VIDEO_H264, MimeTypes.AUDIO_AAC};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final DefaultDrmSessionManager drmSessionManager;
    private final MappingTrackSelector trackSelector;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean loading;
    private float volume = 1f;
    private long durationMs = C.TIME_UNSET;
    private Format videoFormat;
    /** Each prepare gets a new number; outcomes of older prepares are ignored. */
    private int prepareCount;

    /** The position at positionTimeMs (SystemClock.elapsedRealtime); it runs on while playing. */
    private long positionMs;
    private long positionTimeMs;

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            fixPosition();
            positionMs = durationMs;
            changeState(STATE_ENDED);
        }
    };

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, MappingTrackSelector trackSelector) {
        this.drmSessionManager = renderersFactory.getDrmSessionManager();
        this.trackSelector = trackSelector;
        this.positionTimeMs = SystemClock.elapsedRealtime();
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Reads the source now and posts the outcome to the main looper: READY with the duration, the
     * video format and the track groups, or onPlayerError. The state becomes BUFFERING at once.
     */
    public void prepare(MediaSource mediaSource) {
        final int token = ++prepareCount;
        durationMs = C.TIME_UNSET;
        videoFormat = null;
        loading = true;
        positionMs = 0;
        positionTimeMs = SystemClock.elapsedRealtime();
        playbackState = STATE_BUFFERING;
        scheduleEnd();
        notifyStateChanged();
        if (token != prepareCount) {
            // A listener prepared again meanwhile.
            return;
        }

        Runnable outcome;
        try {
            final MediaSource.Content content = mediaSource.load();
            outcome = new Runnable() {
                @Override
                public void run() {
                    if (token == prepareCount) {
                        onSourceRead(content);
                    }
                }
            };
        } catch (final IOException e) {
            outcome = new Runnable() {
                @Override
                public void run() {
                    if (token == prepareCount) {
                        fail(ExoPlaybackException.createForSource(e));
                    }
                }
            };
        }
        mainHandler.post(outcome);
    }

    private void onSourceRead(MediaSource.Content content) {
        if (content.drmInitData != null) {
            if (drmSessionManager == null) {
                fail(ExoPlaybackException.createForRenderer(
                        new IllegalStateException("Protected content needs a DRM session manager"), VIDEO_RENDERER));
                return;
            }
            try {
                drmSessionManager.requestKey(content.drmInitData, content.licenseUrl);
            } catch (Exception e) {
                // Without a key the content cannot be decrypted.
                MediaCodec.CryptoException cryptoException =
                        new MediaCodec.CryptoException(MediaCodec.CryptoException.ERROR_NO_KEY, e.toString());
                cryptoException.initCause(e);
                fail(ExoPlaybackException.createForRenderer(cryptoException, VIDEO_RENDERER));
                return;
            }
        }
        for (String mimeType : content.sampleMimeTypes) {
            if (!hasDecoder(mimeType)) {
                Format format = Format.createVideoSampleFormat(null, mimeType, Format.NO_VALUE,
                        Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE);
                int renderer = mimeType.startsWith("audio/") ? AUDIO_RENDERER : VIDEO_RENDERER;
                fail(ExoPlaybackException.createForRenderer(
                        new MediaCodecRenderer.DecoderInitializationException(format, null, false, null), renderer));
                return;
            }
        }

        loading = false;
        durationMs = content.durationMs;
        videoFormat = content.videoFormat;
        TrackGroupArray[] rendererGroups = new TrackGroupArray[RENDERER_TYPES.length];
        rendererGroups[VIDEO_RENDERER] = videoFormat == null
                ? new TrackGroupArray() : new TrackGroupArray(new TrackGroup(videoFormat));
        rendererGroups[AUDIO_RENDERER] = new TrackGroupArray();
        rendererGroups[TEXT_RENDERER] = new TrackGroupArray(
                content.textGroups.toArray(new TrackGroup[0]));
        trackSelector.selectTracks(rendererGroups);
        changeState(STATE_READY);
    }

    private static boolean hasDecoder(String mimeType) {
        for (String decoder : DEVICE_DECODERS) {
            if (decoder.equals(mimeType)) {
                return true;
            }
        }
        return false;
    }

    /** The player stops (IDLE) and listeners get onPlayerError, then the state change. */
    private void fail(ExoPlaybackException error) {
        int token = prepareCount;
        loading = false;
        fixPosition();
        playbackState = STATE_IDLE;
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        if (token == prepareCount) {
            notifyStateChanged();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        fixPosition();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        notifyStateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** True from prepare until its outcome. */
    public boolean isLoading() {
        return loading;
    }

    /** Moves the position (kept within 0 and the duration). Seeking back from ENDED makes it READY. */
    public void seekTo(long positionMs) {
        fixPosition();
        long position = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) {
            position = Math.min(position, durationMs);
        }
        this.positionMs = position;
        if (playbackState == STATE_ENDED && position < durationMs) {
            changeState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (isRunning()) {
            position += SystemClock.elapsedRealtime() - positionTimeMs;
        }
        if (durationMs != C.TIME_UNSET && position > durationMs) {
            position = durationMs;
        }
        return position;
    }

    /** C.TIME_UNSET until the outcome of prepare gives it. */
    public long getDuration() {
        return durationMs;
    }

    /**
     * The stand-in has everything once READY (the buffered position is the duration); before that
     * nothing beyond the current position.
     */
    public long getBufferedPosition() {
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            return durationMs;
        }
        return getCurrentPosition();
    }

    public int getBufferedPercentage() {
        if (durationMs == C.TIME_UNSET) {
            return 0;
        }
        if (durationMs == 0) {
            return 100;
        }
        long percent = getBufferedPosition() * 100 / durationMs;
        return (int) Math.max(0, Math.min(100, percent));
    }

    /** The first variant's format, known after READY; null otherwise. */
    public Format getVideoFormat() {
        return videoFormat;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public int getRendererCount() {
        return RENDERER_TYPES.length;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    private boolean isRunning() {
        return playWhenReady && playbackState == STATE_READY;
    }

    /** Stores the running position, so that the playing flag, state or position can change. */
    private void fixPosition() {
        positionMs = getCurrentPosition();
        positionTimeMs = SystemClock.elapsedRealtime();
    }

    private void changeState(int state) {
        fixPosition();
        playbackState = state;
        scheduleEnd();
        notifyStateChanged();
    }

    /**
     * Posts the change to ENDED for the time the position reaches the duration: while playing and
     * READY, or at once when a paused player sits at the end.
     */
    private void scheduleEnd() {
        mainHandler.removeCallbacks(endRunnable);
        if (playbackState != STATE_READY || durationMs == C.TIME_UNSET) {
            return;
        }
        long remainingMs = durationMs - positionMs;
        if (isRunning()) {
            mainHandler.postDelayed(endRunnable, Math.max(0, remainingMs));
        } else if (remainingMs <= 0) {
            mainHandler.post(endRunnable);
        }
    }

    private void notifyStateChanged() {
        boolean playWhenReady = this.playWhenReady;
        int state = playbackState;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
