/*
 * Stands in for the React Native bridge, so the app's package runs without a JS runtime. The
 * constructor mocks a CatalystInstance in three ways: its three queues run tasks inline on the
 * caller's thread, its two JS event emitters feed record, and it hands back each module the
 * package creates. The context is then initialised with that instance. createView and setProps go
 * through the package's view manager as the UI manager would. events collects every emitted event
 * for named and runUntil to inspect, while play and runUntil advance Robolectric's main looper so
 * posted UI work runs.
 */
package com.wb.goog.ellentube.example;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.os.Looper;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.wb.goog.ellentube.EllentubePackage;
import com.wb.goog.ellentube.ccpa.CCPAModule;
import com.wb.goog.ellentube.wbvideoplayer.EllentubeWBVideoPlayerManager;
import com.wb.videoplayer.WBVideoPlayerModule;
import com.wb.videoplayer.WBVideoPlayerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The React Native host's part, as its JavaScript runtime can't run here: a catalyst instance
 * whose JS modules record (and may print) every event, the app's package creating the modules
 * and the view manager, and views made and updated as React Native makes them.
 */
public final class ReactHost {

  /** One event that native code sent to JS; viewTag is -1 for device events. */
  public static final class JsEvent {
    /**
     * React tag of the view the event targets.
     */
    public final int viewTag;
    public final String name;
    /**
     * The payload as native code passed it: a WritableMap for view events, and whatever data a
     * device event carried.
     */
    public final Object body;

    JsEvent(int viewTag, String name, Object body) {
      this.viewTag = viewTag;
      this.name = name;
      this.body = body;
    }

    @Override
    public String toString() {
      return "JS event " + name + " view " + viewTag + " " + body;
    }
  }

  /**
   * Grows for the host's whole life; SharedHost.get clears it so each test starts with none.
   */
  public final List<JsEvent> events = new ArrayList<>();
  public final ReactApplicationContext reactContext;
  public final CCPAModule ccpaModule;
  public final WBVideoPlayerModule playerModule;
  public final EllentubeWBVideoPlayerManager manager;
  /**
   * One mock shared by the constructor and register; each stub added to it lasts as long as the
   * host.
   */
  private final CatalystInstance catalystInstance = mock(CatalystInstance.class);
  private final boolean print;

  public ReactHost(Context context, boolean print) {
    this.print = print;
    reactContext = new ReactApplicationContext(context);
    ReactQueueConfiguration queues = mock(ReactQueueConfiguration.class);
    // Each queue runs a posted task at once on the caller's thread, so code that hops to the UI,
    // native-modules or JS thread runs synchronously here.
    MessageQueueThread ui = immediateQueue();
    MessageQueueThread nativeModules = immediateQueue();
    MessageQueueThread js = immediateQueue();
    when(queues.getUIQueueThread()).thenReturn(ui);
    when(queues.getNativeModulesQueueThread()).thenReturn(nativeModules);
    when(queues.getJSQueueThread()).thenReturn(js);
    when(catalystInstance.getReactQueueConfiguration()).thenReturn(queues);
    // receiveEvent carries view events, such as onVideoDurationLoaded, with their target tag;
    // touch events are dropped.
    RCTEventEmitter viewEmitter = new RCTEventEmitter() {
      @Override
      public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        record(new JsEvent(targetTag, eventName, event));
      }

      @Override
      public void receiveTouches(String eventName, WritableArray touches, WritableArray changedIndices) {
      }
    };
    // Device events have no target view, hence viewTag -1.
    DeviceEventManagerModule.RCTDeviceEventEmitter deviceEmitter =
        (eventName, data) -> record(new JsEvent(-1, eventName, data));
    when(catalystInstance.getJSModule(RCTEventEmitter.class)).thenReturn(viewEmitter);
    when(catalystInstance.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)).thenReturn(deviceEmitter);
    // The queue configuration is stubbed before this call, which takes the context's queue threads
    // from the instance.
    reactContext.initializeWithInstance(catalystInstance);

    EllentubePackage reactPackage = new EllentubePackage();
    CCPAModule ccpa = null;
    WBVideoPlayerModule player = null;
    // Every module is registered so lookups by class or by name find it; only the CCPA and player
    // modules are kept, and a field stays null if the package makes no such module.
    for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
      register(module);
      if (module instanceof CCPAModule) {
        ccpa = (CCPAModule) module;
      } else if (module instanceof WBVideoPlayerModule) {
        player = (WBVideoPlayerModule) module;
      }
    }
    ccpaModule = ccpa;
    playerModule = player;
    // Takes the first view manager; the cast relies on the package's list starting with
    // EllentubeWBVideoPlayerManager.
    manager = (EllentubeWBVideoPlayerManager) reactPackage.createViewManagers(reactContext).get(0);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void register(NativeModule module) {
    Class type = module.getClass();
    // Stubs three lookups for the module: by its exact runtime class, hasNativeModule for that
    // class, and by its getName value, such as "CCPAManager".
    when(catalystInstance.getNativeModule(type)).thenReturn(module);
    when(catalystInstance.hasNativeModule(type)).thenReturn(true);
    when(catalystInstance.getNativeModule(module.getName())).thenReturn(module);
  }

  private static MessageQueueThread immediateQueue() {
    MessageQueueThread queue = mock(MessageQueueThread.class);
    // Runs the Runnable inline and reports it as queued.
    when(queue.runOnQueue(any())).thenAnswer(call -> {
      ((Runnable) call.getArgument(0)).run();
      return true;
    });
    // With isOnThread true, code that checks its thread before posting runs straight away.
    when(queue.isOnThread()).thenReturn(true);
    return queue;
  }

  private void record(JsEvent event) {
    events.add(event);
    if (print) {
      System.out.println(event);
    }
  }

  /** Creates a view with the given props (name, value, ...), as the UI manager does. */
  public WBVideoPlayerView createView(int tag, Object... props) {
    ThemedReactContext themedContext = new ThemedReactContext(reactContext, reactContext.getBaseContext());
    // Props are alternating names and values, so JavaOnlyMap.of needs an even count: ("paused",
    // false) is one prop.
    return manager.createView(tag, themedContext, new ReactStylesDiffMap(JavaOnlyMap.of(props)), null, null);
  }

  public void setProps(WBVideoPlayerView view, Object... props) {
    // Only the props given are applied, as a diff onto the existing view.
    manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
  }

  /** Runs the main looper for the given main-looper time. */
  public static void play(long millis) {
    // Advances the main looper's clock by millis and runs every task due by then; 0 runs only what
    // is already due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /**
   * Runs the main looper in small steps until the condition holds, giving background threads real
   * time to finish; false when it doesn't within the given main-looper time.
   */
  public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
    // Each turn sleeps 5 ms of real time and advances 10 ms of looper time. millis=5000 makes up
    // to 501 turns and about 2.5 s of real sleep, and the condition is checked once more after the
    // loop.
    for (long spent = 0; spent <= millis; spent += 10) {
      if (condition.getAsBoolean()) {
        return true;
      }
      Thread.sleep(5);
      play(10);
    }
    return condition.getAsBoolean();
  }

  /** The events with this name, in order. */
  public List<JsEvent> named(String name) {
    // Scans the whole list and returns a new one, so events recorded later don't change it.
    List<JsEvent> found = new ArrayList<>();
    for (JsEvent event : events) {
      if (event.name.equals(name)) {
        found.add(event);
      }
    }
    return found;
  }
}
