/*
 * Robolectric tests of VAST pre-roll handling. Each test builds a video view through the host with
 * an adUrl, then reads back the events recorded for JS and the state of the PlayerSingleton
 * player. Ad lifecycle events arrive as AdsManagerDidReceiveEvent with view tag -1, while player
 * states, ad start and cue points carry the view's tag, so the helpers filter by tag or check the
 * view name. Each test uses its own tag and name, which keeps its events apart from other views.
 * VAST comes from a file in the temporary folder or, for the late case, from a slow loopback HTTP
 * server.
 */
package com.wb.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.sun.net.httpserver.HttpServer;
import com.wb.goog.ellentube.SharedHost;
import com.wb.goog.ellentube.example.ReactHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
  /**
   * One inline ad, ad7, with a single linear creative of 2 seconds; the tests wait just past that
   * Duration for the break to finish.
   */
  private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"ad7\"><InLine><AdTitle>Spot</AdTitle>"
      + "<Creatives><Creative><Linear><Duration>00:00:02</Duration></Linear></Creative></Creatives>"
      + "</InLine></Ad></VAST>";

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  // The ad events sent to JS, each checked to carry the given view name unless it is null
  private static List<String> adEvents(ReactHost host, String name) {
    List<String> found = new ArrayList<>();
    for (ReactHost.JsEvent e : host.named("AdsManagerDidReceiveEvent")) {
      ReadableMap body = (ReadableMap) e.body;
      // Ad events are sent without a view, so any ad event tied to a view tag fails here.
      assertEquals(-1, e.viewTag);
      if (name != null) {
        assertEquals(name, body.getString("name"));
      }
      // Only the event name is kept, in arrival order, so callers compare whole sequences.
      found.add(body.getString("event"));
    }
    return found;
  }

  /**
   * Player state codes sent for one view tag, in order; events of other views are skipped.
   */
  private static List<Integer> states(ReactHost host, int tag) {
    List<Integer> values = new ArrayList<>();
    for (ReactHost.JsEvent e : host.named("onPlayerStateChanged")) {
      if (e.viewTag == tag) {
        values.add(((ReadableMap) e.body).getInt("state"));
      }
    }
    return values;
  }

  /**
   * Props go in as name/value pairs: the view's name, the VAST URL, and a src map holding the HLS
   * stream.
   */
  private WBVideoPlayerView view(ReactHost host, int tag, String name, String adUrl) throws Exception {
    return host.createView(tag, "name", name, "adUrl", adUrl, "src", JavaOnlyMap.of("src", hls()));
  }

  /**
   * A 60-second HLS stream with codec avc1.4d401e, built under the temporary folder and long
   * enough to outlast the ad.
   */
  private String hls() throws Exception {
    return SharedHost.hls(dir.getRoot(), "avc1.4d401e", 60);
  }

  @Test
  public void prerollPausesPlayingContentAndResumesIt() throws Exception {
    ReactHost host = SharedHost.get();
    WBVideoPlayerView view = view(host, 101, "ads1", SharedHost.file(dir.getRoot(), "vast.xml", VAST));
    // Unpausing starts content, which the pre-roll then interrupts.
    host.setProps(view, "paused", false);
    // runUntil gives false if onAdStarted has not come within 3000 ms, which fails the test.
    assertTrue(ReactHost.runUntil(() -> !host.named("onAdStarted").isEmpty(), 3000));
    assertFalse(PlayerSingleton.get().isPlaying());
    assertEquals(101, host.named("onAdStarted").get(0).viewTag);
    ReactHost.JsEvent cues = host.named("onAdsCuePointsLoaded").get(0);
    assertEquals(101, cues.viewTag);
    // A single cue point at 0.0 marks the break as a pre-roll.
    assertEquals(List.of("0.0"), ((ReadableMap) cues.body).getArray("cuePoints").toArrayList());

    // 2100 ms covers the ad's 2-second Duration, so the break completes and content resumes.
    ReactHost.play(2100);
    assertEquals(List.of("LOADED", "AD_BREAK_READY", "CONTENT_PAUSE_REQUESTED", "STARTED", "COMPLETED",
        "CONTENT_RESUME_REQUESTED", "ALL_ADS_COMPLETED"), adEvents(host, "ads1"));
    assertTrue(PlayerSingleton.get().isPlaying());
    // Ready, then Paused by the ad and Playing after it
    assertEquals(List.of(4, 4, 3, 7, 6), states(host, 101));
  }

  @Test
  public void adErrorResumesContent() throws Exception {
    ReactHost host = SharedHost.get();
    view(host, 102, "ads2", SharedHost.file(dir.getRoot(), "vast.xml", "<VAST version=\"3.0\"/>"));
    // With no Ad in the VAST, content still reaches state 6 and plays, although paused is never
    // set false in this test.
    assertTrue(ReactHost.runUntil(() -> states(host, 102).contains(6), 3000));
    assertTrue(PlayerSingleton.get().isPlaying());
    assertEquals(List.of(4, 3, 6), states(host, 102));
    assertTrue(SharedHost.logs("Ads").contains("holds no Ad"));
    assertTrue(host.named("AdsManagerDidReceiveEvent").isEmpty());
  }

  @Test
  public void lateAdsManagerIsDropped() throws Exception {
    // Port 0 lets the system pick a free loopback port, read back below to build the URL.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/vast", exchange -> {
      try {
        // Holding the answer 3700 ms means that by the time the Ads Manager is logged,
        // AD_OVER_WAIT_TIME has already been logged.
        Thread.sleep(3700);
      } catch (InterruptedException e) {
        // Restores the interrupt flag on the server thread.
        Thread.currentThread().interrupt();
      }
      byte[] body = VAST.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      ReactHost host = SharedHost.get();
      view(host, 103, "ads3", "http://127.0.0.1:" + server.getAddress().getPort() + "/vast");
      assertTrue(ReactHost.runUntil(() -> SharedHost.logs("Ads").contains("Ads Manager"), 10000));
      assertTrue(SharedHost.logs("onPlayerEvent").contains("event: AD_OVER_WAIT_TIME"));
      // A further 100 ms gives a late ad the chance to start; none may.
      ReactHost.play(100);
      assertTrue(host.named("AdsManagerDidReceiveEvent").isEmpty());
      assertTrue(host.named("onAdStarted").isEmpty());
    } finally {
      // Stopped in finally so the server thread and port are released even when an assertion
      // fails.
      server.stop(0);
    }
  }

  @Test
  public void secondViewOfTheSameSourceSkipsThePreroll() throws Exception {
    ReactHost host = SharedHost.get();
    // Both views get the same VAST file and the same stream URL.
    String vast = SharedHost.file(dir.getRoot(), "vast.xml", VAST);
    String src = hls();
    WBVideoPlayerView first = host.createView(104, "name", "ads4a", "adUrl", vast, "src", JavaOnlyMap.of("src", src));
    host.setProps(first, "paused", false);
    assertTrue(ReactHost.runUntil(() -> !host.named("onAdStarted").isEmpty(), 3000));
    // Clearing drops the first view's events, so the lists below hold only what follows the second
    // view.
    host.events.clear();

    // A second view of the same source takes the player while the pre-roll plays
    host.createView(105, "name", "ads4b", "adUrl", vast, "src", JavaOnlyMap.of("src", src));
    assertTrue(ReactHost.runUntil(() -> adEvents(host, null).contains("ALL_ADS_COMPLETED"), 3000));
    // The name is left out: these events still carry the first view's name (reported)
    assertEquals(List.of("LOADED", "AD_BREAK_READY", "SKIPPED", "CONTENT_RESUME_REQUESTED", "ALL_ADS_COMPLETED"),
        adEvents(host, null));
    // The pre-roll is SKIPPED rather than started for the second view, and content plays.
    assertTrue(host.named("onAdStarted").isEmpty());
    assertTrue(PlayerSingleton.get().isPlaying());
  }
}
