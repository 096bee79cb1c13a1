// Stand-in for Adobe's media heartbeat MediaHeartbeatConfig, written for this project: the public
// fields that EllentubeWBVideoPlayerManager sets. The stand-in sends nothing, so nothing reads them.
package com.adobe.primetime.va.simple;

public class MediaHeartbeatConfig {
  public String trackingServer;
  public String channel;
  public String appVersion;
  public String ovp;
  public String playerName;
  public boolean ssl;
  public boolean debugLogging;
}
