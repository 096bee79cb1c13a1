/*
 * Gson target for VideoHeartbeatConfig.json: the top-level comScore and videoHeartbeat objects
 * fill the nested classes by field name.
 */
package com.wb.goog.ellentube.wbvideoplayer;

import com.google.gson.Gson;

public class VideoAnalyticsConfig {
  public class ComScoreConfig {
    public String c3;
    public String c4;
  }

  public class VideoHeartbeatConfig {
    public String trackingServer;
    public String channel;
    public String ovp;
    public String playerName;
    public boolean ssl;
    public boolean debugLogging;
  }

  public ComScoreConfig comScore;
  public VideoHeartbeatConfig videoHeartbeat;

  public static VideoAnalyticsConfig getConfig(String config) {
    // JSON fields that are missing leave strings null and flags false.
    return new Gson().fromJson(config, VideoAnalyticsConfig.class);
  }
}
