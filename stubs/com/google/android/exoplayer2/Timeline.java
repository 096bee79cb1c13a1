// Stand-in for the ExoPlayer 2.7 API class Timeline, written for this project.
// The project only names it (Player.EventListener.onTimelineChanged); the stand-in never reports one.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
