/*
 * Runs one playback from system properties. It builds the source map, with optional Widevine DRM
 * params and one side-loaded VTT caption track, and creates the view through ReactHost. It waits
 * until the duration or an error event arrives, then plays, optionally seeks halfway through the
 * run time, resizes and stops. When ccpa is set, it also calls the privacy module's setter, both
 * getters and its settings dialog over a new activity. Each JS event and analytics log line goes
 * to stdout as it happens.
 */
package com.wb.goog.ellentube.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.wb.videoplayer.WBVideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app as it starts here: React Native's host part (ReactHost) creates the app's modules and
 * video view, applies the props given with -D and calls the modules as JS would, printing every
 * event sent to JS and the analytics log lines. README.md lists the inputs.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  @Test
  public void run() throws Exception {
    // Sends Robolectric's captured android.util.Log output to stdout, so analytics log lines
    // appear between the printed JS events.
    ShadowLog.stream = System.out;
    ReactHost host = new ReactHost(RuntimeEnvironment.getApplication(), true);
    // The one name serves as the view's name, asset name and asset id, and is also passed to the
    // player module's play, seek, requestResize and stop calls.
    String name = System.getProperty("player", "example");

    JavaOnlyMap src = JavaOnlyMap.of("src", System.getProperty("src"),
        "isDrm", Boolean.getBoolean("isDrm"));
    if (System.getProperty("licenseUrl") != null) {
      JavaOnlyMap headers = new JavaOnlyMap();
      String header = System.getProperty("licenseHeader");
      if (header != null) {
        // The header splits at its first colon into a name and a value, both trimmed: "X-Token:
        // abc" becomes the entry X-Token → abc.
        headers.putString(header.substring(0, header.indexOf(':')).trim(), header.substring(header.indexOf(':') + 1).trim());
      }
      // drmType is always widevine, and the headers map goes in even when licenseHeader is absent
      // and the map is empty.
      src.putMap("drmSystemParams", JavaOnlyMap.of("licenseServerUrl", System.getProperty("licenseUrl"),
          "headers", headers, "drmType", "widevine"));
    }
    if (System.getProperty("captionUrl") != null) {
      // The currentTextTrack selected after loading names RemoteTextTrack_0, with this same
      // captionTitle as its language.
      src.putArray("remoteTextTracks", JavaOnlyArray.of(JavaOnlyMap.of("url", System.getProperty("captionUrl"),
          "title", System.getProperty("captionTitle"), "type", "text/vtt")));
    }

    // mediaDuration defaults to "0" when the property is absent; adUrl and src's fields may be
    // null.
    WBVideoPlayerView view = host.createView(1, "name", name, "assetName", name, "assetId", name,
        "mediaDuration", Double.parseDouble(System.getProperty("mediaDuration", "0")),
        "adUrl", System.getProperty("adUrl"), "src", src);
    if (System.getProperty("adUrl") != null) {
      // Content is asked to play at once, so the pre-roll pauses it; otherwise it plays once ready.
      host.setProps(view, "paused", false);
    }
    // Waits up to 5000 ms of main-looper time for either event, so play comes only after the
    // source has loaded or failed; the result is ignored, so a timeout still goes on.
    ReactHost.runUntil(() -> !host.named("onVideoDurationLoaded").isEmpty() || !host.named("onVideoError").isEmpty(), 5000);
    if (System.getProperty("captionUrl") != null) {
      host.setProps(view, "currentTextTrack", JavaOnlyMap.of("id", "RemoteTextTrack_0",
          "language", System.getProperty("captionTitle")));
    }
    host.playerModule.play(name);
    long seconds = Long.parseLong(System.getProperty("seconds", "10"));
    if (System.getProperty("seek") != null) {
      // With a seek, the run time is split into two halves around it: seconds=10 gives 5000 ms
      // before and 5000 ms after, the same 10000 ms as without a seek.
      ReactHost.runUntil(() -> false, seconds * 500);
      host.playerModule.seek(name, Double.parseDouble(System.getProperty("seek")));
      ReactHost.runUntil(() -> false, seconds * 500);
    } else {
      ReactHost.runUntil(() -> false, seconds * 1000);
    }
    host.playerModule.requestResize(name);
    host.playerModule.stop(name);
    // Idles the main looper 100 ms, so tasks queued by the stop calls run before the CCPA part.
    ReactHost.play(100);

    if (System.getProperty("ccpa") != null) {
      // The first argument is null here; CcpaTest passes null and a string with the same outcome.
      host.ccpaModule.setCCPAProp(null, Boolean.parseBoolean(System.getProperty("ccpa")));
      host.ccpaModule.getCCPA(null, args -> System.out.println("getCCPA: " + args[0]));
      host.ccpaModule.hasUserSetCCPA(args -> System.out.println("hasUserSetCCPA: " + args[0]));
      // The settings box needs a resumed activity to appear over, so one is built and handed to
      // the React context first.
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      host.reactContext.onHostResume(activity);
      host.ccpaModule.launchCCPASettingBox();
      // Runs the tasks already due on the main looper, so the launched dialog exists before it is
      // read.
      ReactHost.play(0);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      System.out.println("CCPA dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
    }
  }
}
