// Stand-in for the ExoPlayer 2.7 API class TrackSelectionArray, written for this project.
// The project only names it (Player.EventListener.onTracksChanged); the stand-in never reports one.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
