// Stand-in for the ExoPlayer 2.7 API class DefaultBandwidthMeter, written for this project.
// The project only creates one and hands it on; the stand-in measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
