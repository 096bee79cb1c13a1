/*
 * Hosts React Native with the stock package followed by the app's own, with developer support off.
 * On create, it keeps the application context in a static field and starts comScore with the
 * publisher id from resources.
 */
package com.wb.goog.ellentube;

import android.app.Application;
import android.content.Context;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the application context for the classes that need it before any React context exists,
 * and sets comScore up before anything reaches EllentubePrivacyPolicy.
 */
public class MainApplication extends Application implements ReactApplication {

  private static Context context;

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new EllentubePackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set before comScore starts, so getContext returns it from here on; before onCreate it is
    // null.
    context = getApplicationContext();
    // The publisher client is added before start; StartTest looks it up by the same string
    // resource.
    Analytics.getConfiguration().addClient(new PublisherConfiguration.Builder()
        .publisherId(getString(R.string.comscore_publisher_id))
        .build());
    Analytics.start(context);
  }

  public static Context getContext() {
    return context;
  }
}
