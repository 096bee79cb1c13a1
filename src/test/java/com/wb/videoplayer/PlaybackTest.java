/*
 * Robolectric tests of the ExoPlayerWrapper from PlayerSingleton, driven the way JS drives it:
 * views are created and given props through the host, module calls go through host.playerModule by
 * view name. Results are read back from events recorded per view tag, from the player's getters
 * and from two private fields reached by reflection. The tests cover playing HLS to its end, prop
 * and module controls, side-loaded captions, one player moving between views, error reporting and
 * parsing of the src prop. Streams are generated HLS in fresh temporary folders.
 */
package com.wb.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.wb.goog.ellentube.SharedHost;
import com.wb.goog.ellentube.example.ReactHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /**
   * Values of one key from one event for one view tag, in order: the error key is read as text,
   * any other as an int.
   */
  private static List<Object> values(ReactHost host, int tag, String event, String key) {
    List<Object> values = new ArrayList<>();
    for (ReactHost.JsEvent e : host.named(event)) {
      if (e.viewTag != tag) {
        continue;
      }
      ReadableMap body = (ReadableMap) e.body;
      values.add(key.equals("error") ? body.getString(key) : (Object) body.getInt(key));
    }
    return values;
  }

  /**
   * Reads a private field of the player from PlayerSingleton, for checks no public getter offers,
   * such as volume and track selection.
   */
  private static Object field(String name) throws Exception {
    Field field = ExoPlayerWrapper.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(PlayerSingleton.get());
  }

  /**
   * A new folder per stream, so two streams in one test get separate folders; seconds sets the
   * length, and 5.5 reports a duration of 5.
   */
  private String hls(double seconds) throws IOException {
    return SharedHost.hls(dir.newFolder(), "avc1.4d401e", seconds);
  }

  @Test
  public void playsAnHlsVideoToItsEnd() throws Exception {
    ReactHost host = SharedHost.get();
    WBVideoPlayerView view = host.createView(61, "name", "job6", "src", JavaOnlyMap.of("src", hls(5.5)));
    // Before unpausing, the view already reports duration, size and one buffered-time event.
    ReactHost.play(100);
    assertEquals(List.of(5), values(host, 61, "onVideoDurationLoaded", "duration"));
    assertEquals(List.of(640), values(host, 61, "onVideoSizeLoaded", "width"));
    assertEquals(1, host.named("onVideoBufferedTimeChanged").size());

    host.setProps(view, "paused", false);
    // 7000 ms runs past the 5.5-second end.
    ReactHost.play(7000);
    assertEquals(List.of(4, 3, 6, 8), values(host, 61, "onPlayerStateChanged", "state"));
    // One tick a second, though READY came twice
    assertEquals(List.of(1, 2, 3, 4, 5, 5), values(host, 61, "onVideoProgress", "currentTime"));

    // A new source on the view that holds the player is loaded
    host.setProps(view, "src", JavaOnlyMap.of("src", hls(3)));
    ReactHost.play(100);
    // Values accumulate over the test, so the new 3-second stream's duration follows the earlier
    // reports of 5.
    assertEquals(List.of(5, 5, 3), values(host, 61, "onVideoDurationLoaded", "duration"));
  }

  @Test
  public void controlsPlaybackThroughPropsAndModuleCalls() throws Exception {
    ReactHost host = SharedHost.get();
    WBVideoPlayerView view = host.createView(71, "name", "job7", "src", JavaOnlyMap.of("src", hls(30)));
    ReactHost.play(100);
    ExoPlayerWrapper player = PlayerSingleton.get();
    host.setProps(view, "paused", false, "muted", true);
    ReactHost.play(2000);
    assertTrue(player.isPlaying());
    // Muting sets the inner SimpleExoPlayer's volume to 0; unmuting below restores 1.
    assertEquals(0f, ((SimpleExoPlayer) field("exoPlayer")).getVolume(), 0);

    host.setProps(view, "seek", 10.9, "muted", false);
    ReactHost.play(100);
    // The times fit seeks that drop the fraction: 10.9 s lands at 10 000 ms and the 100 ms played
    // add up to 10 100; later 3.7 s plus 1000 ms played gives 4000.
    assertEquals(10_100, player.getCurrentTime());
    assertEquals(1f, ((SimpleExoPlayer) field("exoPlayer")).getVolume(), 0);

    // Module calls find the view by its name, job7.
    host.playerModule.pause("job7");
    ReactHost.play(100);
    assertFalse(player.isPlaying());
    List<Object> states = values(host, 71, "onPlayerStateChanged", "state");
    assertEquals(7, states.get(states.size() - 1));
    host.playerModule.seek("job7", 3.7);
    host.playerModule.play("job7");
    ReactHost.play(1000);
    assertTrue(player.isPlaying());
    assertEquals(4000, player.getCurrentTime());

    // A layout pass leaves no pending layout, so the true result below comes from requestResize.
    view.layout(0, 0, 320, 180);
    host.playerModule.requestResize("job7");
    assertTrue(view.isLayoutRequested());

    // Clears earlier lines so a trackSessionEnd from another view or test cannot satisfy the
    // check.
    ShadowLog.clear();
    host.playerModule.stop("job7");
    ReactHost.play(100);
    assertFalse(player.isPlaying());
    assertTrue(SharedHost.logs("MediaHeartbeat").contains("trackSessionEnd"));

    host.playerModule.destroyPlayer("job7");
    host.playerModule.play("job7");
    ReactHost.play(100);
    // After destroyPlayer, play by the same name no longer starts playback.
    assertFalse(player.isPlaying());
  }

  @Test
  public void sideLoadsCaptionsAndSelectsOrTurnsThemOff() throws Exception {
    ReactHost host = SharedHost.get();
    String captions = SharedHost.file(dir.getRoot(), "en.vtt", "WEBVTT\n\n00:00.000 --> 00:01.000\nHi\n");
    WBVideoPlayerView view = host.createView(81, "name", "job8", "src", JavaOnlyMap.of("src", hls(5),
        "remoteTextTracks", JavaOnlyArray.of(JavaOnlyMap.of("url", captions, "title", "English"))));
    ReactHost.play(100);
    ReadableMap track = ((ReadableMap) host.named("onAvailableTextTracksUpdated").get(0).body)
        .getArray("textTracks").getMap(0);
    // The first side-loaded track gets the id RemoteTextTrack_0, and its title is reported as its
    // language.
    assertEquals("RemoteTextTrack_0", track.getString("id"));
    assertEquals("English", track.getString("language"));

    MappingTrackSelector selector = (MappingTrackSelector) field("trackSelector");
    host.setProps(view, "currentTextTrack", JavaOnlyMap.of("id", "RemoteTextTrack_0", "language", "English"));
    // Choosing the track by id enables renderer 2, the one these checks read for text, with an
    // override on group 0.
    assertFalse(selector.getRendererDisabled(2));
    assertEquals(0, selector.getSelectionOverride(2, selector.getCurrentMappedTrackInfo().getTrackGroups(2)).groupIndex);

    // An id that names no track keeps the selection
    host.setProps(view, "currentTextTrack", JavaOnlyMap.of("id", "RemoteTextTrack_9", "language", "English"));
    assertEquals(0, selector.getSelectionOverride(2, selector.getCurrentMappedTrackInfo().getTrackGroups(2)).groupIndex);

    host.setProps(view, "currentTextTrack", JavaOnlyMap.of("id", "off", "language", "English"));
    // The id off disables that renderer and clears the override.
    assertTrue(selector.getRendererDisabled(2));
    assertNull(selector.getSelectionOverride(2, selector.getCurrentMappedTrackInfo().getTrackGroups(2)));

    // A player with no tracks yet and no listener takes a caption choice and an item
    ExoPlayerWrapper fresh = new ExoPlayerWrapper(host.reactContext);
    fresh.setSubtitle("RemoteTextTrack_0", "English");
    fresh.replaceCurrentItem(view.getMediaPlayerItem());
    ReactHost.play(100);
    // The caption choice made before the item loaded still yields one closed caption for the item
    // taken from the earlier view.
    assertEquals(1, fresh.getClosedCaptions().size());
  }

  @Test
  public void sharesOnePlayerAcrossViews() throws Exception {
    ReactHost host = SharedHost.get();
    String src = hls(60);
    WBVideoPlayerView first = host.createView(111, "name", "first", "src", JavaOnlyMap.of("src", src));
    ReactHost.play(100);
    host.playerModule.play("first");
    // 2000 ms play on the first view before the second is created.
    ReactHost.play(2000);
    ExoPlayerWrapper player = PlayerSingleton.get();

    WBVideoPlayerView second = host.createView(112, "name", "second", "src", JavaOnlyMap.of("src", src));
    ReactHost.play(100);
    // A new view of the same source takes the player.
    assertSame(second, player.getContainerView());
    host.playerModule.play("second");
    ReactHost.play(1000);
    assertTrue(player.isPlaying());
    // 3000 ms is the first view's 2000 plus 1000 here: the position moves with the player.
    assertEquals(3000, player.getCurrentTime());

    host.events.clear();
    host.playerModule.play("first");
    ReactHost.play(1000);
    assertSame(first, player.getContainerView());
    // Playing by the first view's name takes the player back with position kept: 3000 plus 1000.
    assertEquals(4000, player.getCurrentTime());
    assertEquals(List.of(3), values(host, 111, "onPlayerStateChanged", "state"));
    // Redraws leave playback alone
    second.invalidate();
    first.invalidate();
    assertTrue(player.isPlaying());

    // Dropping the view that does not hold the player leaves playback running; dropping the one
    // that does stops it.
    host.manager.onDropViewInstance(second);
    ReactHost.play(100);
    assertTrue(player.isPlaying());
    host.manager.onDropViewInstance(first);
    ReactHost.play(100);
    assertFalse(player.isPlaying());
  }

  @Test
  public void reportsLoadAndDecoderErrors() throws Exception {
    ReactHost host = SharedHost.get();
    // A playlist path that does not exist: a heartbeat trackError is logged but no onVideoError
    // reaches JS.
    host.createView(141, "name", "job14", "src", JavaOnlyMap.of("src", new File(dir.getRoot(), "none.m3u8").toURI().toString()));
    ReactHost.play(100);
    assertTrue(SharedHost.logs("MediaHeartbeat").contains("trackError"));
    assertTrue(host.named("onVideoError").isEmpty());

    host.createView(142, "name", "hevc", "src", JavaOnlyMap.of("src", SharedHost.hls(dir.newFolder(), "hvc1.1.6.L93.90", 5)));
    ReactHost.play(100);
    // The HEVC stream is reported to JS as error_no_decoder formatted with video/hevc.
    assertEquals(List.of(host.reactContext.getString(R.string.error_no_decoder, "video/hevc")),
        values(host, 142, "onVideoError", "error"));

    // A second listener on the same player, bound by setContext to the view named hevc, so its
    // errors land on tag 142.
    PlayerListener listener = new PlayerListener(PlayerSingleton.get(), PlayerSingleton.getAdsController(), null);
    listener.setContext(host.reactContext, "hevc");
    // Only the MIME type matters here; video/avc fills the formatted messages.
    Format avc = Format.createTextSampleFormat(null, "video/avc", null, Format.NO_VALUE, 0, null, null, 0);
    host.events.clear();
    // A DecoderQueryException cause gives error_querying_decoders, a secure decoder requirement
    // gives error_no_secure_decoder with the MIME type, and a decoder name gives
    // error_instantiating_decoder with that name.
    for (DecoderInitializationException e : List.of(
        new DecoderInitializationException(avc, new DecoderQueryException(null), false, null),
        new DecoderInitializationException(avc, null, true, null),
        new DecoderInitializationException(avc, null, false, "OMX.avc"))) {
      listener.onPlayerError(ExoPlaybackException.createForRenderer(e, 0));
    }
    // A source error sends nothing to JS: the list holds only the three renderer messages.
    listener.onPlayerError(ExoPlaybackException.createForSource(new IOException("gone")));
    assertEquals(List.of(host.reactContext.getString(R.string.error_querying_decoders),
        host.reactContext.getString(R.string.error_no_secure_decoder, "video/avc"),
        host.reactContext.getString(R.string.error_instantiating_decoder, "OMX.avc")),
        values(host, 142, "onVideoError", "error"));
  }

  @Test
  public void readsTheSrcProp() throws Exception {
    ReactHost host = SharedHost.get();
    WBVideoPlayerView view = host.createView(151, "name", "src");
    // The item is fetched once; each setProps below updates this same object.
    MediaPlayerItem item = view.getMediaPlayerItem();
    host.setProps(view, "src", JavaOnlyMap.of("isDrm", true));
    // A src map without a src key leaves the source null.
    assertNull(item.getSource());

    host.setProps(view, "src", JavaOnlyMap.of("src", "http://127.0.0.1/v.mpd", "isDrm", true,
        "remoteTextTracks", JavaOnlyArray.of(JavaOnlyMap.of("url", "http://127.0.0.1/a.vtt"), null)));
    // isDrm without drmSystemParams gives no DRM params, the null entry in remoteTextTracks is
    // dropped, and a track without a title has no language.
    assertTrue(item.isDRM());
    assertNull(item.getDrmParams());
    assertEquals(1, item.getRemoteTextTracks().size());
    assertEquals("http://127.0.0.1/a.vtt", item.getRemoteTextTracks().get(0).url);
    assertNull(item.getRemoteTextTracks().get(0).language);

    host.setProps(view, "src", JavaOnlyMap.of("src", "http://127.0.0.1/v.m3u8",
        "drmSystemParams", JavaOnlyMap.of("licenseServerUrl", "http://127.0.0.1/l")));
    // Without isDrm the item is not DRM even though drmSystemParams are given, and the earlier
    // text tracks are cleared.
    assertFalse(item.isDRM());
    assertNull(item.getDrmParams());
    assertTrue(item.getRemoteTextTracks().isEmpty());
  }
}
