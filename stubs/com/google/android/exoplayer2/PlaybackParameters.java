// Stand-in for the ExoPlayer 2.7 API class PlaybackParameters, written for this project.
// The project only names it (Player.EventListener.onPlaybackParametersChanged).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
