/*
 * Holds one item for the player to play: the source URL, a DRM flag and params, the side-loaded
 * text tracks, and the asset's id, name and channel. The fields start null or false, and each is
 * set on its own.
 */
package com.wb.videoplayer;

import com.wb.videoplayer.model.DRMParams;
import com.wb.videoplayer.model.RemoteTextTrack;

import java.util.ArrayList;

/**
 * What one view plays: its source with DRM and side-loaded text tracks, and the asset's id, name
 * and channel that analytics read.
 */
public class MediaPlayerItem {
    private String source;
    private boolean isDRM;
    private DRMParams drmParams;
    private ArrayList<RemoteTextTrack> remoteTextTracks;
    private String id;
    private String name;
    private String channel;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isDRM() {
        return isDRM;
    }

    public void setDRM(boolean isDRM) {
        this.isDRM = isDRM;
    }

    public DRMParams getDrmParams() {
        return drmParams;
    }

    public void setDrmParams(DRMParams drmParams) {
        this.drmParams = drmParams;
    }

    /**
     * Returns the list itself, not a copy, so changes made through it change the item.
     */
    public ArrayList<RemoteTextTrack> getRemoteTextTracks() {
        return remoteTextTracks;
    }

    public void setRemoteTextTracks(ArrayList<RemoteTextTrack> remoteTextTracks) {
        this.remoteTextTracks = remoteTextTracks;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
