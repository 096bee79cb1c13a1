// Stand-in for comScore's Analytics (6.x public API), written for this project: comScore 6.5.0 is
// served, but its core is an Android native library that no JVM here loads. Only the members the
// app calls: one Configuration, start and notifyHiddenEvent, each logged under the tag "comScore"
// with the publishers' persistent labels. Nothing is sent anywhere.
package com.comscore;

import android.content.Context;
import android.util.Log;

public class Analytics {
  private static final String TAG = "comScore";

  private static final Configuration configuration = new Configuration();

  public static Configuration getConfiguration() {
    return configuration;
  }

  public static void start(Context context) {
    Log.d(TAG, "start " + configuration.describePublishers());
  }

  public static void notifyHiddenEvent() {
    Log.d(TAG, "hiddenEvent " + configuration.describePublishers());
  }
}
