/*
 * Checks the CCPA module and EllentubePrivacyPolicy against real SharedPreferences and the
 * comScore configuration. It covers the stored do-not-sell flag, how it maps to the cs_ucfr
 * persistent label, the callbacks, and the settings dialog. Each test starts with a new shared
 * policy and the shared host with its events cleared.
 */
package com.wb.goog.ellentube.ccpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.comscore.Analytics;
import com.wb.goog.ellentube.R;
import com.wb.goog.ellentube.SharedHost;
import com.wb.goog.ellentube.example.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CcpaTest {
  /**
   * The preference key the policy stores the choice under.
   */
  private static final String KEY = "DO_NOT_SELL_PERSONAL_KEY";
  private final List<Object> answers = new ArrayList<>();
  private ReactHost host;

  @Before
  public void startTheApp() {
    // The app makes its store once, at its start, in its own context.
    EllentubePrivacyPolicy.sharedInstance = new EllentubePrivacyPolicy();
    host = SharedHost.get();
  }

  private static SharedPreferences stored() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("ELLENTUBE_PRIVACY_POLICIES", 0);
  }

  private static String label() {
    String publisherId = RuntimeEnvironment.getApplication().getString(R.string.comscore_publisher_id);
    // Reads the label as comScore holds it now, not from its logs.
    return Analytics.getConfiguration().getPublisherConfiguration(publisherId).getPersistentLabel("cs_ucfr");
  }

  @Test
  public void setCcpaPropStoresTheChoiceAndReportsItToComScore() {
    host.ccpaModule.setCCPAProp(null, true);
    assertTrue(stored().getBoolean(KEY, false));
    // A do-not-sell of true maps to cs_ucfr "0", and false maps to "1".
    assertEquals("0", label());
    String logs = SharedHost.logs("comScore");
    // Looks only at the last hiddenEvent logged, so an earlier event can't satisfy the check.
    assertTrue(logs.substring(logs.lastIndexOf("hiddenEvent")).contains("cs_ucfr=0"));

    host.ccpaModule.setCCPAProp("any", false);
    // Reading with a default of true shows that false was written, rather than that nothing was
    // stored.
    assertEquals(false, stored().getBoolean(KEY, true));
    assertEquals("1", label());
  }

  @Test
  public void getCcpaCallsBackWithTheStoredValue() {
    host.ccpaModule.setCCPAProp(null, true);
    host.ccpaModule.getCCPA(null, args -> answers.add(args[0]));
    assertEquals(List.of(true), answers);
  }

  @Test
  public void hasUserSetCcpaCountsAStoredFalse() {
    // The first answer is false; after false is stored the answer is true, so it reports whether
    // the key exists, not its value.
    host.ccpaModule.hasUserSetCCPA(args -> answers.add(args[0]));
    host.ccpaModule.setCCPAProp(null, false);
    host.ccpaModule.hasUserSetCCPA(args -> answers.add(args[0]));
    assertEquals(List.of(false, true), answers);
  }

  @Test
  public void launchCcpaSettingBoxShowsTheDialogOverTheActivity() throws InterruptedException {
    // Without an activity there is nothing to show it over
    host.reactContext.onHostDestroy();
    // With the host destroyed there is no current activity, so no dialog exists even after the
    // looper runs.
    host.ccpaModule.launchCCPASettingBox();
    ReactHost.play(0);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    host.reactContext.onHostResume(activity);
    // As the bridge calls it, on the native-modules thread
    Thread thread = new Thread(host.ccpaModule::launchCCPASettingBox);
    thread.start();
    // join makes sure the call has returned; play(0) then runs on the main looper what it left
    // there.
    thread.join();
    ReactHost.play(0);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Privacy", shadowOf(dialog).getTitle().toString());
    assertEquals("Accept CCPA", shadowOf(dialog).getMessage().toString());
    assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    assertEquals("NO", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
  }

  @Test
  public void aNewStoreReadsTheStoredFlagAndTakesANewDelegate() {
    // commit writes synchronously, so the policy made next reads the value in its constructor.
    stored().edit().putBoolean(KEY, true).commit();
    EllentubePrivacyPolicy policy = new EllentubePrivacyPolicy();
    assertTrue(policy.getDoNotSell());
    // Making the policy from a stored true already sets the label to "0".
    assertEquals("0", label());

    policy.setOptInDelegate((key, isOptIn) -> answers.add(isOptIn));
    policy.setDoNotSell(false);
    assertEquals(List.of(false), answers);
    // With a delegate set, the change goes to the delegate and the label stays "0", yet the stored
    // flag still becomes false.
    assertEquals("0", label());
    assertEquals(false, new EllentubePrivacyPolicy().getDoNotSell());
  }
}
