// Stand-in for Adobe's media heartbeat MediaHeartbeat (com.adobe.primetime.va.simple), written for
// this project: only the members EllentubeWBVideoPlayerManager calls. Each track call asks the
// delegate for the playhead and the QoS object, as the SDK polls it, and logs one line under the tag
// "MediaHeartbeat" with the call, the media object's values (and metadata where the call takes it),
// the playhead and the QoS values. Nothing is sent anywhere.
package com.adobe.primetime.va.simple;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MediaHeartbeat {
  private static final String TAG = "MediaHeartbeat";

  public interface MediaHeartbeatDelegate {
    MediaObject getQoSObject();
    Double getCurrentPlaybackTime();
  }

  public enum Event {
    AdBreakStart,
    AdBreakComplete,
    AdStart,
    AdComplete,
    AdSkip,
    BufferStart,
    BufferComplete
  }

  private final MediaHeartbeatDelegate delegate;
  /** The media object of the open session; the calls that take none log this one. */
  private MediaObject sessionMedia;

  public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
    // The config would say where to send; the stand-in sends nothing.
    this.delegate = delegate;
  }

  public static MediaObject createMediaObject(String name, String id, double length, String streamType) {
    MediaObject media = new MediaObject();
    media.setValue("name", name);
    media.setValue("id", id);
    media.setValue("length", length);
    media.setValue("streamType", streamType);
    return media;
  }

  public static MediaObject createAdBreakObject(String name, long position, double startTime) {
    MediaObject adBreak = new MediaObject();
    adBreak.setValue("name", name);
    adBreak.setValue("position", position);
    adBreak.setValue("startTime", startTime);
    return adBreak;
  }

  public static MediaObject createAdObject(String name, String id, long position, double length) {
    MediaObject ad = new MediaObject();
    ad.setValue("name", name);
    ad.setValue("id", id);
    ad.setValue("position", position);
    ad.setValue("length", length);
    return ad;
  }

  public static MediaObject createQoSObject(long bitrate, double startupTime, double fps, long droppedFrames) {
    MediaObject qos = new MediaObject();
    qos.setValue("bitrate", bitrate);
    qos.setValue("startupTime", startupTime);
    qos.setValue("fps", fps);
    qos.setValue("droppedFrames", droppedFrames);
    return qos;
  }

  public void trackSessionStart(MediaObject mediaInfo, HashMap<String, String> contextData) {
    sessionMedia = mediaInfo;
    log("trackSessionStart", mediaInfo, " metadata=" + sorted(contextData));
  }

  public void trackPlay() {
    log("trackPlay", sessionMedia, "");
  }

  public void trackPause() {
    log("trackPause", sessionMedia, "");
  }

  public void trackComplete() {
    log("trackComplete", sessionMedia, "");
  }

  public void trackSessionEnd() {
    log("trackSessionEnd", sessionMedia, "");
    sessionMedia = null;
  }

  public void trackError(String errorId) {
    log("trackError", sessionMedia, " error=" + errorId);
  }

  public void trackEvent(Event event, MediaObject info, HashMap<String, String> contextData) {
    log("trackEvent " + event, info, " metadata=" + sorted(contextData));
  }

  private void log(String call, MediaObject media, String extra) {
    Double playhead = delegate.getCurrentPlaybackTime();
    MediaObject qos = delegate.getQoSObject();
    Log.d(TAG, call + " media=" + media + extra + " playhead=" + playhead + " qos=" + qos);
  }

  /** Metadata listed by key, so that a line does not depend on HashMap order. */
  private static Map<String, String> sorted(HashMap<String, String> metadata) {
    return metadata == null ? null : new TreeMap<>(metadata);
  }
}
