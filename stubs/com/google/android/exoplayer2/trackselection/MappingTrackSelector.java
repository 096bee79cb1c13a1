// Stand-in for the ExoPlayer 2.7 API class MappingTrackSelector, written for this project.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps, per renderer, whether it is disabled and the selection overrides set for track group
 * arrays (matched by identity), and the track groups the player mapped to each renderer at its
 * last successful prepare.
 */
public abstract class MappingTrackSelector {

    /** A fixed choice of tracks within one group. */
    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks.clone();
        }
    }

    /** The track groups available to each renderer. */
    public static final class MappedTrackInfo {

        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups.clone();
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }

    private final Set<Integer> disabledRenderers = new HashSet<>();
    private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides = new HashMap<>();
    private MappedTrackInfo currentMappedTrackInfo;

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (disabled) {
            disabledRenderers.add(rendererIndex);
        } else {
            disabledRenderers.remove(rendererIndex);
        }
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        return disabledRenderers.contains(rendererIndex);
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
        if (rendererOverrides == null) {
            rendererOverrides = new HashMap<>();
            overrides.put(rendererIndex, rendererOverrides);
        }
        rendererOverrides.put(groups, override);
    }

    /** The override set for these groups on this renderer, or null. */
    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
        return rendererOverrides == null ? null : rendererOverrides.get(groups);
    }

    /** Clears the overrides of every renderer. */
    public final void clearSelectionOverrides() {
        overrides.clear();
    }

    /** Null until a prepare has succeeded. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /**
     * Stand-in hook called by SimpleExoPlayer when a prepare succeeds, with the track groups of
     * each renderer (video, audio, text).
     */
    public final void selectTracks(TrackGroupArray[] rendererTrackGroups) {
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
    }
}
