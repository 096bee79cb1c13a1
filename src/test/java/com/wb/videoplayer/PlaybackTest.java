package com.wb.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.wb.goog.ellentube.SharedHost;
import com.wb.goog.ellentube.example.ReactHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private static List<Integer> ints(ReactHost host, String event, String key) {
    List<Integer> values = new ArrayList<>();
    for (ReactHost.JsEvent e : host.named(event)) {
      values.add(((ReadableMap) e.body).getInt(key));
    }
    return values;
  }

  @Test
  public void playsAnHlsVideoToItsEnd() throws Exception {
    ReactHost host = SharedHost.get();
    WBVideoPlayerView view = host.createView(61, "name", "job6",
        "src", JavaOnlyMap.of("src", SharedHost.hls(dir.getRoot(), "avc1.4d401e", 5.5)));
    ReactHost.play(100);
    assertEquals(List.of(5), ints(host, "onVideoDurationLoaded", "duration"));
    assertEquals(List.of(640), ints(host, "onVideoSizeLoaded", "width"));
    assertEquals(1, host.named("onVideoBufferedTimeChanged").size());

    host.setProps(view, "paused", false);
    ReactHost.play(7000);
    assertEquals(List.of(4, 3, 6, 8), ints(host, "onPlayerStateChanged", "state"));
    assertTrue(ints(host, "onVideoProgress", "currentTime").containsAll(List.of(1, 2, 3, 4, 5)));
  }
}
