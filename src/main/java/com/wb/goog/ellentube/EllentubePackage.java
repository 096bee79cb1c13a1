/*
 * Gives React Native the app's two native modules and its one view manager. Order matters:
 * ReactHost takes the view manager at index 0, and StartTest checks the module names in this
 * order.
 */
package com.wb.goog.ellentube;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.wb.goog.ellentube.ccpa.CCPAModule;
import com.wb.goog.ellentube.wbvideoplayer.EllentubeWBVideoPlayerManager;
import com.wb.videoplayer.WBVideoPlayerModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules and its video view for React Native.
 */
public class EllentubePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Makes a new CCPAModule and WBVideoPlayerModule on each call, both bound to the given
    // context.
    return Arrays.<NativeModule>asList(
        new CCPAModule(reactContext),
        new WBVideoPlayerModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.<ViewManager>singletonList(new EllentubeWBVideoPlayerManager());
  }
}
