// Stand-in for the ExoPlayer 2.7 API class HlsMediaSource, written for this project.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HLS stream. load() reads the playlist; for a master playlist (#EXT-X-STREAM-INF) the first
 * variant gives the video format (BANDWIDTH, RESOLUTION, FRAME-RATE, and the mime types of its
 * CODECS) and its media playlist is read too. The duration is the sum of the media playlist's
 * #EXTINF durations. A load or parse failure is posted to the event listener (onLoadError) through
 * the event handler, then thrown. The stand-in does not retry failed loads.
 */
public final class HlsMediaSource implements MediaSource {

    /** The data type reported for playlist loads. */
    private static final int DATA_TYPE_MANIFEST = 4;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    /**
     * minLoadableRetryCount is never stored; in ExoPlayer it sets how many times a failing load is
     * retried before the error is raised.
     */
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, int minLoadableRetryCount,
                          Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /**
     * load() reads the playlists once and blocks the calling thread; ExoPlayer's HlsMediaSource
     * loads them on a Loader thread and, for live streams, keeps reloading the media playlist.
     */
    @Override
    public Content load() throws IOException {
        Content content = new Content();
        String playlist = loadPlaylist(manifestUri);
        String[] lines = playlist.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith("#EXT-X-STREAM-INF:")) {
                continue;
            }
            Map<String, String> attributes = parseAttributes(lines[i].substring("#EXT-X-STREAM-INF:".length()));
            String variantUri = null;
            for (int j = i + 1; j < lines.length && variantUri == null; j++) {
                String line = lines[j].trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    variantUri = line;
                }
            }
            if (variantUri == null) {
                throw loadError(manifestUri, new IOException("Variant without a URI in " + manifestUri));
            }
            content.videoFormat = variantFormat(attributes, content);
            Uri mediaUri;
            try {
                mediaUri = Uri.parse(URI.create(manifestUri.toString()).resolve(variantUri).toString());
            } catch (IllegalArgumentException e) {
                throw loadError(manifestUri, new IOException("Bad variant URI " + variantUri + " in " + manifestUri, e));
            }
            playlist = loadPlaylist(mediaUri);
            lines = playlist.split("\r?\n");
            break;
        }
        content.durationMs = sumDurations(lines);
        return content;
    }

    private Format variantFormat(Map<String, String> attributes, Content content) throws IOException {
        try {
            int bitrate = attributes.containsKey("BANDWIDTH")
                    ? Integer.parseInt(attributes.get("BANDWIDTH")) : Format.NO_VALUE;
            int width = Format.NO_VALUE;
            int height = Format.NO_VALUE;
            String resolution = attributes.get("RESOLUTION");
            if (resolution != null) {
                String[] size = resolution.split("x");
                width = Integer.parseInt(size[0].trim());
                height = Integer.parseInt(size[1].trim());
            }
            float frameRate = attributes.containsKey("FRAME-RATE")
                    ? Float.parseFloat(attributes.get("FRAME-RATE")) : Format.NO_VALUE;
            String videoMimeType = null;
            String codecs = attributes.get("CODECS");
            if (codecs != null) {
                for (String codec : codecs.split(",")) {
                    String mimeType = MimeTypes.getMediaMimeType(codec);
                    content.sampleMimeTypes.add(mimeType);
                    if (videoMimeType == null && mimeType.startsWith("video/")) {
                        videoMimeType = mimeType;
                    }
                }
            }
            return Format.createVideoSampleFormat(null, videoMimeType, bitrate, width, height, frameRate);
        } catch (RuntimeException e) {
            throw loadError(manifestUri, new IOException("Bad variant attributes " + attributes + " in " + manifestUri, e));
        }
    }

    private long sumDurations(String[] lines) throws IOException {
        double seconds = 0;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                if (comma >= 0) {
                    value = value.substring(0, comma);
                }
                try {
                    seconds += Double.parseDouble(value.trim());
                } catch (NumberFormatException e) {
                    throw loadError(manifestUri, new IOException("Bad #EXTINF in " + manifestUri + ": " + line, e));
                }
            }
        }
        return Math.round(seconds * 1000);
    }

    private static Map<String, String> parseAttributes(String list) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(list);
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(matcher.group(1), value);
        }
        return attributes;
    }

    /** Reads one playlist; a failure (or text that is not a playlist) is reported and thrown. */
    private String loadPlaylist(Uri uri) throws IOException {
        DataSpec dataSpec = new DataSpec(uri, null, 0, 0, C.LENGTH_UNSET, null, DataSpec.FLAG_ALLOW_GZIP);
        long startMs = SystemClock.elapsedRealtime();
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSourceFactory.createDataSource(), dataSpec);
        try {
            String text = Util.fromUtf8Bytes(Util.toByteArray(inputStream));
            if (text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            if (!text.trim().startsWith("#EXTM3U")) {
                throw new IOException("Not an HLS playlist (no #EXTM3U): " + uri);
            }
            return text;
        } catch (IOException e) {
            throw loadError(dataSpec, startMs, e);
        } finally {
            Util.closeQuietly(inputStream);
        }
    }

    private IOException loadError(Uri uri, IOException error) {
        DataSpec dataSpec = new DataSpec(uri, null, 0, 0, C.LENGTH_UNSET, null, DataSpec.FLAG_ALLOW_GZIP);
        return loadError(dataSpec, SystemClock.elapsedRealtime(), error);
    }

    /** Posts onLoadError to the listener through the event handler and returns the error. */
    private IOException loadError(final DataSpec dataSpec, long startMs, final IOException error) {
        if (eventHandler != null && eventListener != null) {
            final long nowMs = SystemClock.elapsedRealtime();
            final long loadDurationMs = nowMs - startMs;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(dataSpec, DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, null, 0,
                            null, C.TIME_UNSET, C.TIME_UNSET, nowMs, loadDurationMs, 0, error, false);
                }
            });
        }
        return error;
    }
}
