/*
 * The React Native activity for the "ellentube" component; it forwards its pause and resume to the
 * video manager, so playback analytics end and restart with the app.
 */
package com.wb.goog.ellentube;

import com.facebook.react.ReactActivity;
import com.wb.goog.ellentube.wbvideoplayer.EllentubeWBVideoPlayerManager;

public class MainActivity extends ReactActivity {

  /**
   * The name of the component that the JavaScript side registers.
   */
  @Override
  protected String getMainComponentName() {
    return "ellentube";
  }

  @Override
  protected void onPause() {
    super.onPause();
    EllentubeWBVideoPlayerManager manager = EllentubeWBVideoPlayerManager.getInstance();
    // getInstance can return null; then there is no manager to tell.
    if (manager != null) {
      manager.onAppSentToBackground();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    EllentubeWBVideoPlayerManager manager = EllentubeWBVideoPlayerManager.getInstance();
    if (manager != null) {
      manager.onAppBackToForeground();
    }
  }
}
