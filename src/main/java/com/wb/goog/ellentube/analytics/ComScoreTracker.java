/*
 * Wraps one comScore StreamingAnalytics whose playback session opens when the tracker is made.
 * Callers set the length, title and id; trackAd and trackContent then each rebuild the content
 * metadata from those fields and the config's c3 and c4 labels, and notify play. stop notifies
 * end. The metadata is built at track time, so a setter affects only the track calls made after
 * it.
 */
package com.wb.goog.ellentube.analytics;

import com.comscore.streaming.AdvertisementMetadata;
import com.comscore.streaming.AdvertisementType;
import com.comscore.streaming.ContentMetadata;
import com.comscore.streaming.ContentType;
import com.comscore.streaming.StreamingAnalytics;
import com.wb.goog.ellentube.wbvideoplayer.VideoAnalyticsConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports the player's content and pre-roll ads to comScore streaming, in one playback session
 * created with the tracker.
 */
public class ComScoreTracker {

  private final VideoAnalyticsConfig.ComScoreConfig config;
  private final StreamingAnalytics streamingAnalytics;
  private long contentLengthMs = 0;
  private String contentTitle;
  private String contentId;

  private ComScoreTracker(VideoAnalyticsConfig.ComScoreConfig config) {
    this.config = config;
    this.streamingAnalytics = new StreamingAnalytics();
    this.streamingAnalytics.createPlaybackSession();
  }

  public static ComScoreTracker createInstance(VideoAnalyticsConfig.ComScoreConfig config) {
    return new ComScoreTracker(config);
  }

  public void setContentLength(int seconds) {
    // The long literal keeps the multiply in long: 96 seconds gives 96000 ms, and large values
    // can't overflow int.
    this.contentLengthMs = seconds * 1000L;
  }

  public void setContentTitle(String title) {
    this.contentTitle = title;
  }

  public void setContentId(String id) {
    this.contentId = id;
  }

  /**
   * The ad is reported as a pre-roll of the content as it is known now.
   */
  public void trackAd() {
    // The ad carries the content metadata as it is at this call; before the setters run, that
    // means a null title and id and length 0.
    AdvertisementMetadata ad = new AdvertisementMetadata.Builder()
        .mediaType(AdvertisementType.ON_DEMAND_PRE_ROLL)
        .relatedContentMetadata(buildContentMetadata())
        .build();
    streamingAnalytics.setMetadata(ad);
    streamingAnalytics.notifyPlay();
  }

  public void trackContent() {
    streamingAnalytics.setMetadata(buildContentMetadata());
    streamingAnalytics.notifyPlay();
  }

  public void stop() {
    streamingAnalytics.notifyEnd();
  }

  private ContentMetadata buildContentMetadata() {
    // LinkedHashMap keeps c3 before c4, the order in which the labels appear in the logged
    // metadata.
    Map<String, String> labels = new LinkedHashMap<>();
    labels.put("c3", config.c3);
    labels.put("c4", config.c4);
    return new ContentMetadata.Builder()
        .mediaType(ContentType.SHORT_FORM_ON_DEMAND)
        .length(contentLengthMs)
        .programTitle(contentTitle)
        .uniqueId(contentId)
        .customLabels(labels)
        .build();
  }
}
