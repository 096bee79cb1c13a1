// Stand-in for the ExoPlayer 2.7 API interface TrackSelection, written for this project.
package com.google.android.exoplayer2.trackselection;

/** A selection of tracks within one track group. The project only names it and its Factory. */
public interface TrackSelection {

    /** Makes track selections; the stand-in selects nothing itself. */
    interface Factory {
    }
}
