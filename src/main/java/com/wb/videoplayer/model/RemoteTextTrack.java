/*
 * Holds a text track's URL, title, language and type in final fields that the constructor sets
 * once.
 */
package com.wb.videoplayer.model;

public class RemoteTextTrack {
    public final String url;
    public final String title;
    public final String language;
    public final String type;


    public RemoteTextTrack(String url, String title, String language, String type) {
        this.url = url;
        this.language = language;
        this.title = title;
        this.type = type;
    }
}
