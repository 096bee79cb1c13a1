/*
 * Checks what app start leaves behind. MainApplication's static context must be the Robolectric
 * application, and comScore must have the publisher configuration and log start first. The
 * ReactNativeHost's packages must be the stock one followed by the app's, whose modules and view
 * manager report the expected names.
 */
package com.wb.goog.ellentube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.comscore.Analytics;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.shell.MainReactPackage;
import com.wb.goog.ellentube.example.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  @SuppressWarnings("unchecked")
  public void startKeepsTheContextSetsComScoreUpAndListsTheAppsPackage() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    assertSame(app, MainApplication.getContext());
    assertNotNull(Analytics.getConfiguration().getPublisherConfiguration(app.getString(R.string.comscore_publisher_id)));
    // start has to be the first comScore log line since the application was created.
    assertTrue(SharedHost.logs("comScore").startsWith("start"));

    // getPackages is protected in ReactNativeHost, so it is reached by reflection and invoked on
    // the app's own host.
    Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
    getPackages.setAccessible(true);
    List<ReactPackage> packages = (List<ReactPackage>) getPackages.invoke(((ReactApplication) app).getReactNativeHost());
    assertTrue(packages.get(0) instanceof MainReactPackage);
    ReactHost host = SharedHost.get();
    List<String> modules = new ArrayList<>();
    // The app's package makes its modules against the shared host's context, as the real host
    // would against its own.
    for (NativeModule module : packages.get(1).createNativeModules(host.reactContext)) {
      modules.add(module.getName());
    }
    assertEquals(List.of("CCPAManager", "RCTWBVideoPlayerManager"), modules);
    assertEquals("RCTWBVideoPlayer", host.manager.getName());
  }
}
