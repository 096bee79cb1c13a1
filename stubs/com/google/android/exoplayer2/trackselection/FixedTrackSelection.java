// Stand-in for the ExoPlayer 2.7 API class FixedTrackSelection, written for this project.
// The project only makes its Factory.
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection implements TrackSelection {

    private FixedTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}
