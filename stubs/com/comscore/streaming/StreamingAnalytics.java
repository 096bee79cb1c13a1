// Stand-in for comScore's StreamingAnalytics (6.x public API), written for this project: keeps the
// playback session number and the metadata last set; notifyPlay and notifyEnd each log one line
// under the tag "comScore" with them. Nothing is sent anywhere.
package com.comscore.streaming;

import android.util.Log;

public class StreamingAnalytics {
  private static final String TAG = "comScore";

  private int session = 0;
  /** The ContentMetadata or AdvertisementMetadata last set; null before any. */
  private Object metadata;

  public void createPlaybackSession() {
    session++;
    metadata = null;
  }

  public void setMetadata(ContentMetadata contentMetadata) {
    metadata = contentMetadata;
  }

  public void setMetadata(AdvertisementMetadata advertisementMetadata) {
    metadata = advertisementMetadata;
  }

  public void notifyPlay() {
    log("play");
  }

  public void notifyEnd() {
    log("end");
  }

  private void log(String event) {
    Log.d(TAG, event + " session=" + session + " " + metadata);
  }
}
