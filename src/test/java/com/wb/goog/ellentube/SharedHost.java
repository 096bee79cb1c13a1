package com.wb.goog.ellentube;

import com.wb.goog.ellentube.example.ReactHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The app's static state (the shared player and its listener, the manager instance) lives as long
 * as the JVM, as in the app, so every test runs in the one React host made by the first.
 */
public final class SharedHost {
  private static ReactHost host;

  /** The host, with no events recorded yet. */
  public static ReactHost get() {
    if (host == null) {
      host = new ReactHost(RuntimeEnvironment.getApplication(), false);
    }
    host.events.clear();
    return host;
  }

  /** Writes a file and gives its file: URL. */
  public static String file(File dir, String name, String text) throws IOException {
    File file = new File(dir, name);
    Files.writeString(file.toPath(), text);
    return file.toURI().toString();
  }

  /** An HLS master playlist whose one variant lasts the given seconds. */
  public static String hls(File dir, String codecs, double seconds) throws IOException {
    file(dir, "video.m3u8", "#EXTM3U\n#EXTINF:" + seconds + ",\na.ts\n#EXT-X-ENDLIST\n");
    return file(dir, "master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\""
        + codecs + "\"\nvideo.m3u8\n");
  }

  /** The messages logged under a tag in this test. */
  public static String logs(String tag) {
    StringBuilder text = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      text.append(item.msg).append('\n');
    }
    return text.toString();
  }
}
