// Stand-in for the ExoPlayer 2.7 API class DefaultLoadControl, written for this project.
// The project only creates one and hands it to ExoPlayerFactory.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
