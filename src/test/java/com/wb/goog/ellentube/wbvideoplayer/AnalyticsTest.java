/*
 * Checks the analytics that the view manager drives through its player listener, read back from
 * the MediaHeartbeat and comScore log tags. It covers session metadata, the order of play, pause,
 * complete and end calls for a real HLS file, background and foreground, and the event rules that
 * drop events before LOAD_START and pair buffering. It also checks parsing of the analytics JSON
 * config. Views load a three-second playlist written to a temporary folder. The shared host's
 * static state carries over between tests, so the helpers cut logs down to the part each test
 * owns.
 */
package com.wb.goog.ellentube.wbvideoplayer;

import static com.wb.videoplayer.WBVideoPlayerlistener.WBVideoPlayerEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.wb.goog.ellentube.SharedHost;
import com.wb.goog.ellentube.example.ReactHost;
import com.wb.videoplayer.WBVideoPlayerView;
import com.wb.videoplayer.WBVideoPlayerlistener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
  /**
   * The content metadata comScore logs for the first test's view: 96 s as a length of 96000 ms,
   * plus the c3 and c4 labels.
   */
  private static final String CONTENT =
      "content{mediaType=SHORT_FORM_ON_DEMAND, length=96000, programTitle=Ellen Show, uniqueId=a12, c3=ellentube, c4=android-app}";

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /** The heartbeat calls from the first session start on ("trackPlay", "trackEvent BufferStart", ...). */
  private static List<String> calls(boolean withEvents) {
    List<String> calls = new ArrayList<>();
    for (String line : SharedHost.logs("MediaHeartbeat").split("\n")) {
      if (!line.isEmpty() && (withEvents || !line.startsWith("trackEvent"))) {
        calls.add(line.substring(0, line.indexOf(" media=")));
      }
    }
    // Each line is cut before " media=", so "trackPlay media={...}" becomes "trackPlay"; the list
    // starts at the first trackSessionStart, which drops earlier calls.
    return calls.subList(calls.indexOf("trackSessionStart"), calls.size());
  }

  private static List<String> lines(String tag, String call) {
    List<String> found = new ArrayList<>();
    for (String line : SharedHost.logs(tag).split("\n")) {
      if (line.startsWith(call)) {
        found.add(line);
      }
    }
    return found;
  }

  /** The lines up to the playhead, or to the metadata when it has none. */
  private static List<String> trimmed(List<String> lines, boolean metadata) {
    List<String> trimmed = new ArrayList<>();
    for (String line : lines) {
      // With metadata true, a line is kept up to its playhead, so the metadata stays; with false,
      // it is cut before the metadata.
      trimmed.add(line.substring(0, line.indexOf(metadata ? " playhead=" : " metadata=")));
    }
    return trimmed;
  }

  private WBVideoPlayerView load(ReactHost host, int tag, Object... props) throws Exception {
    WBVideoPlayerView view = host.createView(tag, props);
    // Clears the logs after creation, so only what the source load produces is kept.
    ShadowLog.clear();
    // A master playlist with one 3-second variant, so playback completes after about 3 s of looper
    // time.
    host.setProps(view, "src", JavaOnlyMap.of("src", SharedHost.hls(dir.getRoot(), "avc1.4d401e", 3)));
    ReactHost.play(100);
    return view;
  }

  @Test
  public void tracksAVideoToHeartbeatAndComScore() throws Exception {
    ReactHost host = SharedHost.get();
    WBVideoPlayerView view = load(host, 121, "name", "job12", "assetName", "Ellen Show", "assetId", "a12",
        "tags", "fun", "siteSection", "videos", "siteSubSection", "clips", "mediaDuration", 96.0);
    assertEquals(List.of("trackSessionStart media={name=Ellen Show, id=a12, length=96.0, streamType=vod} metadata="
        + "{ellen.asset.hashtag=fun, ellen.asset.id=a12, ellen.asset.title=Ellen Show, ellen.device.usetype=android-app,"
        + " ellen.site.section=videos, ellen.site.subsection=clips}"),
        trimmed(lines("MediaHeartbeat", "trackSessionStart"), true));

    host.setProps(view, "paused", false);
    ReactHost.play(1000);
    host.setProps(view, "paused", true);
    ReactHost.play(100);
    host.setProps(view, "paused", false);
    // 1000 ms playing, then 100 ms paused, then 3000 ms, which outlasts the remaining 2 s of the
    // stream, so it reaches complete and session end.
    ReactHost.play(3000);
    assertEquals(List.of("trackSessionStart", "trackPlay", "trackPause", "trackPlay", "trackComplete", "trackSessionEnd"),
        calls(false));
    List<String> comScore = new ArrayList<>();
    for (String line : SharedHost.logs("comScore").split("\n")) {
      if (line.startsWith("play ") || line.startsWith("end ")) {
        // Every comScore play and end line must carry exactly the content metadata in CONTENT.
        assertTrue(line, line.endsWith(CONTENT));
        comScore.add(line.substring(0, line.indexOf(' ')));
      }
    }
    assertEquals(List.of("play", "end", "play", "end"), comScore);
  }

  @Test
  public void backgroundEndsTheSessionAndForegroundResumesIt() throws Exception {
    ReactHost host = SharedHost.get();
    load(host, 131, "name", "job13", "assetName", "Away", "assetId", "b13", "mediaDuration", 3.0);
    // Clears the logs, so only the background and foreground calls remain.
    ShadowLog.clear();
    // As MainActivity.onPause / onResume on getInstance(): the app's one manager (other tests here construct more).
    host.manager.onAppSentToBackground();
    // Backgrounding gives exactly one heartbeat track call, the session end, with no pause before
    // it.
    assertEquals(List.of("trackSessionEnd media={name=Away, id=b13, length=3.0, streamType=vod}"),
        trimmed(lines("MediaHeartbeat", "track"), true));
    host.manager.onAppBackToForeground();
    // The new session start carries resumed=true; trimming at the metadata drops the rest of the
    // line.
    assertEquals(List.of("trackSessionStart media={name=Away, id=b13, length=3.0, streamType=vod, resumed=true}"),
        trimmed(lines("MediaHeartbeat", "trackSessionStart"), false));
  }

  @Test
  public void dropsEventsBeforeLoadStartAndCompletesBufferingOnlyOnPlayPauseResume() throws Exception {
    load(SharedHost.get(), 141, "name", "job12rules", "assetName", "Rules", "assetId", "r12");
    ShadowLog.clear();
    // A fresh manager's listener has no heartbeat yet; the host's one may have from an earlier test.
    WBVideoPlayerlistener listener = new EllentubeWBVideoPlayerManager().createWBVideoPlayerListenerInstance();
    // None of these comes after a LOAD_START, so all are dropped and nothing is logged.
    for (WBVideoPlayerlistener.WBVideoPlayerEvent event : List.of(BUFFER, START_PLAYING, PAUSE, RESUME, COMPLETE)) {
      listener.onPlayerEvent(event, null);
    }
    assertEquals("", SharedHost.logs("MediaHeartbeat"));

    // Traced against the expectation: each BUFFER logs BufferStart, and the next START_PLAYING,
    // PAUSE or RESUME first logs BufferComplete, then its own call, with RESUME logged as
    // trackPlay. After BUFFER and then SEEK, the START_PLAYING logs only trackPlay, and the two
    // PAUSEs log trackPause twice.
    for (WBVideoPlayerlistener.WBVideoPlayerEvent event : List.of(LOAD_START, START_PLAYING, BUFFER, START_PLAYING,
        BUFFER, PAUSE, BUFFER, RESUME, BUFFER, SEEK, START_PLAYING, PAUSE, PAUSE)) {
      listener.onPlayerEvent(event, null);
    }
    assertEquals(List.of("trackSessionStart", "trackPlay",
        "trackEvent BufferStart", "trackEvent BufferComplete", "trackPlay",
        "trackEvent BufferStart", "trackEvent BufferComplete", "trackPause",
        "trackEvent BufferStart", "trackEvent BufferComplete", "trackPlay",
        "trackEvent BufferStart", "trackPlay", "trackPause", "trackPause"), calls(true));
  }

  @Test
  public void readsTheAnalyticsConfig() {
    VideoAnalyticsConfig config = VideoAnalyticsConfig.getConfig("{\"comScore\": {\"c3\": \"x3\", \"c4\": \"x4\"},"
        + " \"videoHeartbeat\": {\"trackingServer\": \"hb.example\", \"channel\": \"ch\", \"ovp\": \"o\","
        + " \"playerName\": \"p\", \"ssl\": true, \"debugLogging\": true}}");
    // The comScore object's c3 and c4 map one to one onto the config's fields.
    assertEquals("x3 x4", config.comScore.c3 + " " + config.comScore.c4);
    VideoAnalyticsConfig.VideoHeartbeatConfig hb = config.videoHeartbeat;
    assertEquals("hb.example ch o p true true",
        String.join(" ", hb.trackingServer, hb.channel, hb.ovp, hb.playerName, "" + hb.ssl, "" + hb.debugLogging));
    // An empty string gives null rather than a config.
    assertNull(VideoAnalyticsConfig.getConfig(""));
  }
}
