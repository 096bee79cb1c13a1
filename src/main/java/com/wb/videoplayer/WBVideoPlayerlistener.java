package com.wb.videoplayer;

/**
 * Callbacks the host app implements to receive player events and asset metadata.
 */
public interface WBVideoPlayerlistener {
    void onPlayerEvent(WBVideoPlayerEvent event, EventData eventData);
    void onAssetIdSet(String id);
    void onAssetNameSet(String name);

    enum WBVideoPlayerEvent {
        UNKNOWN,  // Value Unknown, for internal player life only
        LOAD_START, // Player in Load state
        AD_LOADED, // when adloaded is fired
        AD_STARTED, // when adStarted is fired
        AD_PAUSED, // when adPaused is fired
        AD_COMPLETED, // when adCompleted is fired
        AD_SKIPPED, // when adSkipped is fired
        AD_OVER_WAIT_TIME, // when after the skippable time slot has passed, user skipped the ad
        AD_ERROR, // when adError is fired
        READY_TO_PLAY, // when player is in the beginning of playing
        START_PLAYING, // player has begun video rendering
        SEEK, // when user has seeked to the new video position
        PAUSE, // when player has paused playing video
        RESUME, // video resumed playing
        BUFFER, // when player buffered. This event can be fired multiple times during the playback
        COMPLETE, // when player has reached the end of the video
        SKIPPED, // when user closed the video
        ERROR // when player encountered an error
    }

    /**
     * Fields default to null when not set.
     */
    class EventData {
        public VideoInfo videoInfo;
        public AdInfo adInfo;
        public String errorMsg;
    }

    class VideoInfo {
        public final long duration;

        public VideoInfo(long duration) {
            this.duration = duration;
        }
    }

    /**
     * position is the ad's progress and length its duration, in seconds. The constructor takes name
     * before id, the reverse of the field order.
     */
    class AdInfo {
        public final String id;
        public final String name;
        public final float position;
        public final double length;

        public AdInfo(String name,
                      String id,
                      float position,
                      double duration) {
            this.name = name;
            this.id = id;
            this.position = position;
            this.length = duration;
        }
    }
}
