/*
 * Exposes the do-not-sell preference to React Native JavaScript under the name from getName. The
 * setter and both callback getters forward to the shared EllentubePrivacyPolicy instance, which
 * stores the value and updates analytics, while launchCCPASettingBox only shows a dialog.
 */
package com.wb.goog.ellentube.ccpa;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

public class CCPAModule extends ReactContextBaseJavaModule {

  /**
   * getName returns this, so JavaScript reaches the module under this name; renaming it changes
   * the name every caller must use.
   */
  private static final String REACT_CLASS = "CCPAManager";
  /**
   * Kept so launchCCPASettingBox can look up the current activity at call time rather than at
   * construction.
   */
  private final ReactApplicationContext mReactApplicationContext;

  public CCPAModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactApplicationContext = reactContext;
  }

  @ReactMethod
  public void launchCCPASettingBox() {
    // The dialog needs the current activity, not the application context, and the UI thread, not
    // the native-modules thread; with no activity there is nothing to show it over. Both buttons
    // only close it and store nothing.
    final Activity activity = mReactApplicationContext.getCurrentActivity();
    if (activity == null) {
      return;
    }
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Accept CCPA").setTitle("Privacy").setPositiveButton("OK", null).setNegativeButton("NO", null);
        AlertDialog dialog = builder.create();
        dialog.show();
      }
    });
  }

  @ReactMethod
  public void setCCPAProp(@Nullable String key, boolean doNotSell) {
    EllentubePrivacyPolicy.sharedInstance.setDoNotSell(doNotSell);
  }

  @ReactMethod
  public void getCCPA(@Nullable String key, @Nullable Callback callback) {
    callback.invoke(EllentubePrivacyPolicy.sharedInstance.getDoNotSell());
  }

  @ReactMethod
  public void hasUserSetCCPA(@Nullable Callback callback) {
    callback.invoke(EllentubePrivacyPolicy.sharedInstance.getUserHasSetDoNotSell());
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

}
