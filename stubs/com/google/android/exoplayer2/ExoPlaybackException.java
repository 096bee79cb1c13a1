// Stand-in for the ExoPlayer 2.7 API class ExoPlaybackException, written for this project.
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * A playback failure: from the source (loading) or from a renderer. The wrapped exception is the
 * cause, and the message is the cause's toString().
 */
public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    /** The index of the failing renderer, or -1 when the failure is not a renderer's. */
    public final int rendererIndex;

    private ExoPlaybackException(int type, Throwable cause, int rendererIndex) {
        super(cause);
        this.type = type;
        this.rendererIndex = rendererIndex;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause, -1);
    }

    public static ExoPlaybackException createForRenderer(Exception cause, int rendererIndex) {
        return new ExoPlaybackException(TYPE_RENDERER, cause, rendererIndex);
    }

    /** Only for TYPE_RENDERER. */
    public Exception getRendererException() {
        if (type != TYPE_RENDERER) {
            throw new IllegalStateException("Not a renderer exception");
        }
        return (Exception) getCause();
    }
}
