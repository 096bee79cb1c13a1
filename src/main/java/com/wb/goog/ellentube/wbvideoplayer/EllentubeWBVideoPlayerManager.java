/*
 * Adds Adobe Media Heartbeat and comScore tracking to the React Native video player view manager.
 * An instance initializer reads VideoHeartbeatConfig.json from assets, then builds the comScore
 * tracker and heartbeat config before the constructor body runs. React props store asset metadata
 * on the manager, and one shared listener turns player events into heartbeat session, ad, buffer
 * and play calls, starting a new session on each LOAD_START. The last manager built is returned by
 * getInstance, so app lifecycle code can end the session on background and restart it on
 * foreground.
 */
package com.wb.goog.ellentube.wbvideoplayer;

import android.util.Log;

import androidx.annotation.Nullable;

import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.wb.goog.ellentube.MainApplication;
import com.wb.goog.ellentube.analytics.ComScoreTracker;
import com.wb.videoplayer.MediaPlayerItem;
import com.wb.videoplayer.WBVideoPlayerManager;
import com.wb.videoplayer.WBVideoPlayerView;
import com.wb.videoplayer.WBVideoPlayerlistener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class EllentubeWBVideoPlayerManager extends WBVideoPlayerManager
{
  /**
   * Set by each constructor; getInstance returns the last manager built, or null before any.
   */
  private static EllentubeWBVideoPlayerManager instance;

  private static final String REACT_CLASS = "RCTWBVideoPlayer";

  /**
   * Created once on first request and reused; the lifecycle methods reach the live heartbeat
   * through it.
   */
  private WBEllenTubePlayerListener playerlistener = null;
  private VideoAnalyticsConfig videoAnalyticsConfig = null;


  /**
   * Replaced on each LOAD_START; resumeFromBackground does nothing while it is null.
   */
  private MediaHeartbeat.MediaHeartbeatDelegate heartbeatDelegate;

  /**
   * These metadata fields come from React props and are read only when a session starts, so a prop
   * that changes after LOAD_START shows up only in the next session.
   */
  private String assetName;
  private String assetId;
  private String tags;
  private String siteSection;
  private String siteSubSection;
  /**
   * Passed to the heartbeat media object, and cut to an int for comScore; it stays 0 until the
   * prop arrives.
   */
  private double mediaDuration = 0;

  private ComScoreTracker comScoreTracker = null;

  /**
   * Final, so it has to be assigned in the instance initializer below.
   */
  private final MediaHeartbeatConfig heartbeatConfig;


  class WBEllenTubePlayerListener implements  WBVideoPlayerlistener {

    MediaHeartbeat heartbeat = null;
    MediaObject adBreakObject = null;
    MediaObject adObject = null;
    MediaObject mediaInfo = null;
    /**
     * Updated after each handled event, so play, pause and resume can tell whether a buffer is
     * still open.
     */
    WBVideoPlayerEvent previousEvent = WBVideoPlayerEvent.UNKNOWN;
    HashMap<String, String> videoMetadata = null;

    @Override
    public void onPlayerEvent(WBVideoPlayerEvent event, EventData eventData) {

      // Until LOAD_START has built a heartbeat, every other event is dropped and previousEvent is
      // left unchanged.
      if (heartbeat == null &&
          event != WBVideoPlayerEvent.LOAD_START) { return; }

      Log.d("onPlayerEvent", "event: " + event.toString());
      switch (event) {
        case LOAD_START:
          onStartLoading ();

          if(comScoreTracker != null) {
            // The cast truncates: a duration of 125.9 is sent as 125.
            comScoreTracker.setContentLength ((int) EllentubeWBVideoPlayerManager.this.mediaDuration);
          }
          break;

        case AD_LOADED: {
          if (eventData != null && eventData.adInfo != null){
            // One ad break at position 1 starting at 0.0, holding one ad at position 1 with the
            // reported length.
            adBreakObject = MediaHeartbeat.createAdBreakObject (eventData.adInfo.name, 1, 0.0);
            adObject = MediaHeartbeat.createAdObject (eventData.adInfo.name, eventData.adInfo.id, 1, eventData.adInfo.length);
          }else{
            // this should not be the case
            adBreakObject = MediaHeartbeat.createAdBreakObject ("ad", 0, 0.0);
            // Without ad info, placeholder objects with position 0 keep the start and complete
            // calls paired.
            adObject = MediaHeartbeat.createAdObject ("ad", "ad_id", 0, 0.0);
          }

          // The break must start before its ad does; AD_COMPLETED and AD_SKIPPED close them in the
          // reverse order.
          heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakStart, adBreakObject, null);
          heartbeat.trackEvent(MediaHeartbeat.Event.AdStart, adObject, null);
          if(comScoreTracker != null) {
            comScoreTracker.trackAd();
          }
        }
        break;
        case AD_STARTED:
          // Ad playback is reported as play on the same heartbeat as the content.
          heartbeat.trackPlay();
          break;
        case AD_COMPLETED:
          heartbeat.trackEvent(MediaHeartbeat.Event.AdComplete, adObject, null);
          heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakComplete, adBreakObject, null);
          adObject = null;
          adBreakObject = null;
          break;
        case AD_SKIPPED:
          heartbeat.trackEvent(MediaHeartbeat.Event.AdSkip, adObject, null);
          heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakComplete, adBreakObject, null);
          adObject = null;
          adBreakObject = null;
          break;
        // For example, the sequence BUFFER then START_PLAYING sends BufferComplete and then play.
        case START_PLAYING:
          // Only send BufferComplete if last state was BUFFER.
          if (this.previousEvent == WBVideoPlayerEvent.BUFFER){
            heartbeat.trackEvent(MediaHeartbeat.Event.BufferComplete, null, null);
          }
          heartbeat.trackPlay();

          if(comScoreTracker != null) {
            comScoreTracker.trackContent();
          }
          break;
        case PAUSE:
          // Only send BufferComplete if last state was BUFFER.
          if (this.previousEvent == WBVideoPlayerEvent.BUFFER){
            heartbeat.trackEvent(MediaHeartbeat.Event.BufferComplete, null, null);
          }
          heartbeat.trackPause();

          if(comScoreTracker != null){
            // Pausing also stops comScore measurement; RESUME starts content tracking again.
            comScoreTracker.stop();
          }
          break;
        case RESUME:
          // Only send BufferComplete if last state was BUFFER.
          if (this.previousEvent == WBVideoPlayerEvent.BUFFER){
            heartbeat.trackEvent(MediaHeartbeat.Event.BufferComplete, null, null);
          }
          heartbeat.trackPlay();

          if(comScoreTracker != null){
            comScoreTracker.trackContent();
          }
          break;
        case ERROR:
          // An ERROR with no event data is not reported.
          if (eventData != null)
            heartbeat.trackError(eventData.errorMsg);
          break;
        case BUFFER:
          // The matching BufferComplete is sent only by a following START_PLAYING, PAUSE or
          // RESUME.
          heartbeat.trackEvent(MediaHeartbeat.Event.BufferStart, null, null);
          break;
        case COMPLETE:
          heartbeat.trackComplete();
          // The content is marked complete before the session ends; SKIPPED ends the session
          // without marking it complete.
          heartbeat.trackSessionEnd();

          if(comScoreTracker != null){
            comScoreTracker.stop();
          }
          break;
        case SKIPPED:
          heartbeat.trackSessionEnd();
          break;
        default: break;
      }

      previousEvent = event;
    }

    @Override
    public void onAssetNameSet(String assetname) {
      if (comScoreTracker != null) {
        // Asset name and id reach comScore here, while the heartbeat metadata uses the manager's
        // prop fields instead.
        comScoreTracker.setContentTitle (assetname);
      }
    }

    @Override
    public void onAssetIdSet(String assetId) {
      if (comScoreTracker != null) {
        comScoreTracker.setContentId (assetId);
      }
    }


    /**
     * Each load replaces the delegate and heartbeat and takes a fresh snapshot of the metadata, so
     * calls for an earlier session go nowhere.
     */
    private void onStartLoading() {
      EllentubeWBVideoPlayerManager.this.heartbeatDelegate = new MediaHeartbeat.MediaHeartbeatDelegate() {
        @Override
        public MediaObject getQoSObject() {
          // With no playback info, the QoS object is null.
          CurrentPlaybackInfo playbackInfo = getCurrentPlaybackInfo();
          if (playbackInfo != null) {
            return MediaHeartbeat.createQoSObject(playbackInfo.bitrate, playbackInfo.startupTime, playbackInfo.fps, playbackInfo.droppedFrames);
          }
          return null;
        }

        @Override
        public Double getCurrentPlaybackTime() {
          return (double)EllentubeWBVideoPlayerManager.this.getCurrentPlaybackTime ();
        }
      };

      heartbeat =  new MediaHeartbeat (EllentubeWBVideoPlayerManager.this.heartbeatDelegate, heartbeatConfig);
      videoMetadata = new HashMap<> ();
      videoMetadata.put("ellen.device.usetype", "android-app");
      videoMetadata.put("ellen.asset.title", EllentubeWBVideoPlayerManager.this.assetName);
      videoMetadata.put("ellen.asset.id", EllentubeWBVideoPlayerManager.this.assetId);
      videoMetadata.put("ellen.asset.hashtag", EllentubeWBVideoPlayerManager.this.tags);
      videoMetadata.put("ellen.site.section", EllentubeWBVideoPlayerManager.this.siteSection);
      videoMetadata.put("ellen.site.subsection", EllentubeWBVideoPlayerManager.this.siteSubSection);

      MediaPlayerItem item = EllentubeWBVideoPlayerManager.this.getMediaPlayerItem();

      // Name and id come from the player item, not from the assetName and assetId props; the
      // stream type is "vod".
      this.mediaInfo = MediaHeartbeat.createMediaObject(item.getName(), item.getId(), EllentubeWBVideoPlayerManager.this.mediaDuration, "vod");
      heartbeat.trackSessionStart(mediaInfo, videoMetadata);
    }

    /**
     * Restarts the session that onAppSentToBackground ended, using the saved media object and
     * metadata.
     */
    private void resumeFromBackground() {
      if (EllentubeWBVideoPlayerManager.this.heartbeatDelegate != null && this.heartbeat != null) {
        if (this.mediaInfo != null && this.videoMetadata != null ) {
          // The flag stays on the saved media object, so every later restart is also marked as
          // resumed.
          this.mediaInfo.setValue ("resumed", true);
          heartbeat.trackSessionStart (mediaInfo, this.videoMetadata);
        }
      }
    }
  }
  {
    // Configure the Adobe Heartbeat SDK and comScore from the bundled analytics config.

    this.getAnalyticConfig();

    // getAnalyticConfig has to run first because it fills videoAnalyticsConfig.
    this.comScoreTracker = ComScoreTracker.createInstance(this.videoAnalyticsConfig.comScore);

    heartbeatConfig = new MediaHeartbeatConfig();
    heartbeatConfig.trackingServer = videoAnalyticsConfig.videoHeartbeat.trackingServer;
    heartbeatConfig.channel = videoAnalyticsConfig.videoHeartbeat.channel;
    heartbeatConfig.appVersion = "";
    heartbeatConfig.ovp = videoAnalyticsConfig.videoHeartbeat.ovp;
    heartbeatConfig.playerName = "WBVideoPlayer";
    heartbeatConfig.ssl = videoAnalyticsConfig.videoHeartbeat.ssl;
    heartbeatConfig.debugLogging = videoAnalyticsConfig.videoHeartbeat.debugLogging;
  }

  /**
   * Reads the whole asset line by line and adds a newline to each line; on an IOException the text
   * read so far is still parsed.
   */
  private void getAnalyticConfig() {
    BufferedReader reader = null;
    String line, text = "";

    try {
      InputStream is = MainApplication.getContext().getAssets().open("VideoHeartbeatConfig.json");
      reader = new BufferedReader(new InputStreamReader(is));
      while ((line = reader.readLine()) != null) {
        text += line + "\n";
      }
    } catch (IOException e) {
    } finally {
      if (reader != null) {
        try {
          // Errors while closing are ignored; the text has already been read.
          reader.close();
        } catch (IOException e1) {
        }
      }
    }
    this.videoAnalyticsConfig = VideoAnalyticsConfig.getConfig(text);
  }

  public EllentubeWBVideoPlayerManager ()
  {
    super();
    // Lets getInstance find this manager; building a second manager replaces the reference.
    instance = this;
  }

  public static EllentubeWBVideoPlayerManager getInstance() {
    return  instance;
  }

  /**
   * Ends the session but keeps the heartbeat, media object and metadata so onAppBackToForeground
   * can start it again.
   */
  public void onAppSentToBackground() {
    if (this.playerlistener != null && this.playerlistener.heartbeat != null ) {
      this.playerlistener.heartbeat.trackSessionEnd();
    }
  }

  public void onAppBackToForeground() {
    if (this.playerlistener != null && this.playerlistener.heartbeat != null ) {
      // resumeFromBackground also needs a saved media object, so this does nothing before the
      // first LOAD_START.
      this.playerlistener.resumeFromBackground();
    }
  }

  @Override
  protected WBVideoPlayerlistener createWBVideoPlayerListenerInstance() {
    // One listener for every view: the shared player keeps the first one it is given, and
    // background and foreground calls must reach that one.
    if (this.playerlistener == null) {
      this.playerlistener = new WBEllenTubePlayerListener ();
    }
    return this.playerlistener;
  }

  @Override
  @ReactProp(name = "assetId")
  public void setAssetId(WBVideoPlayerView videoPlayerView, @Nullable String assetId) {
    videoPlayerView.setAssetId(assetId);
    // Stored for the metadata of the next session and passed to the view as well.
    this.assetId = assetId;
  }

  @Override
  @ReactProp(name = "assetName")
  public void setAssetName(WBVideoPlayerView videoPlayerView, @Nullable String name) {
    videoPlayerView.setAssetName(name);
    this.assetName = name;
  }

  @ReactProp(name = "mediaDuration")
  public void setMediaDuration(WBVideoPlayerView videoPlayerView, double duration) {
    // Read at LOAD_START, for both the heartbeat media object and comScore.
    this.mediaDuration = duration;
  }

  @ReactProp(name = "tags")
  public void setTags(WBVideoPlayerView videoPlayerView, @Nullable String tags) {
    this.tags = tags;
  }

  @ReactProp(name = "siteSection")
  public void setSiteSection(WBVideoPlayerView videoPlayerView, @Nullable String siteSection) {
    this.siteSection = siteSection;
  }

  @ReactProp(name = "siteSubSection")
  public void setSiteSubSection(WBVideoPlayerView videoPlayerView, @Nullable String siteSubSection) {
    this.siteSubSection = siteSubSection;
  }

  @Override
  public String getName()
  {
    return REACT_CLASS;
  }
}
